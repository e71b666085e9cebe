/*
 * Pager adapter that gives one LivePicFragment per entry of the list it was built with; getCount
 * is the list size, and the list is held by reference rather than copied.
 */
package com.belroria.eliveandroid.live.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belroria.eliveandroid.live.entity.QueryFilesEntity;

import java.util.List;

public class LivePicAdapter extends FragmentPagerAdapter {

	private List<QueryFilesEntity.ListBean> listBeen;

	public LivePicAdapter(FragmentManager fm, List<QueryFilesEntity.ListBean> listBeen) {
		super(fm);
		this.listBeen = listBeen;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter only asks for a fragment when none is kept for that position, so
		// each call wraps the entry at that index in a new fragment.
		return new LivePicFragment(listBeen.get(position));
	}


	@Override
	public int getCount() {
		return listBeen.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);

	}
}
