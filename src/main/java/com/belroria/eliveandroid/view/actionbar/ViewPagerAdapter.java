/*
 * Feeds a ViewPager one ViewPagerFragment per item, taking items from the first non-empty list in
 * the order travel, banner, dynamic. getCount() and instantiateItem() use the same order, so a
 * position always indexes the list that was counted. getItem() only creates an empty fragment, and
 * instantiateItem() then injects the item and context into whatever fragment the FragmentManager
 * returns.
 */
package com.belroria.eliveandroid.view.actionbar;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belroria.eliveandroid.index.entity.BannerEntity;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.entity.SquareIndexEntity;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<BannerEntity> dateEntityList;
	private Context context;
	
	private List<SquareIndexEntity.TravelEntity> travelList;
	private List<DynamicEntity> dynaList;
	
	public ViewPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.context = context;
	}

	public ViewPagerAdapter(Context context,FragmentManager fm,List<BannerEntity> dateEntityList) {
		super(fm);
		this.context = context;
		this.dateEntityList = dateEntityList;
	}
	
	public void setTripData(List<SquareIndexEntity.TravelEntity> travelList) {
		this.travelList = travelList;
	}
	
	public void setDynaData(List<DynamicEntity> dynaList){
		this.dynaList = dynaList;
	}
	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		Object o = null;
		// Only one list is ever used: with 3 travel items and 5 banners, the count is 3 and no
		// banner is shown.
		if(travelList!=null && travelList.size()>0){
			o = travelList.get(position);
		}else if(dateEntityList != null && dateEntityList.size()>0){
			o = dateEntityList.get(position);
		}else if(dynaList!=null && dynaList.size()>0){
			o = dynaList.get(position);
		}
		// super may return an existing fragment for this position; the setters rebind it, but its
		// image reflects the new item only when onCreateView runs again.
		ViewPagerFragment fragment = (ViewPagerFragment) super.instantiateItem(container, position);
 		fragment.setmEntityPara(o);
		fragment.setContext(context);
		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		return new ViewPagerFragment();
	}

	@Override
	public int getCount() {
		if (travelList != null && travelList.size() > 0) {
			return travelList.size();
		} else if (dateEntityList != null && dateEntityList.size() > 0) {
			return dateEntityList.size();
		} else if(dynaList!=null&&dynaList.size()>0){
			return dynaList.size();
		}else{
			// Returned when all three lists are null or empty, leaving the pager blank.
			return 0;
		}
	}

	 @Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
	  super.destroyItem(container, position, object);
	 }
}
