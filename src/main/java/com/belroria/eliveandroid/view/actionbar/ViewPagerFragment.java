/*
 * Renders one pager page as a full-size, center-cropped image loaded with Universal Image Loader,
 * and opens a different screen on tap depending on the runtime type of the injected entity.
 * ViewPagerAdapter sets the entity and context through setters before the view is created, and
 * onCreateView reads them. Travel items use a gallery placeholder and the other types a loading
 * placeholder.
 */
package com.belroria.eliveandroid.view.actionbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.index.activity.WebViewActivity;
import com.belroria.eliveandroid.index.entity.BannerEntity;
import com.belroria.eliveandroid.live.activity.ImageLiveActivity;
import com.belroria.eliveandroid.live.activity.PersonalLiveActivity;
import com.belroria.eliveandroid.square.activity.DynamicActivity;
import com.belroria.eliveandroid.square.activity.TravelIndexActivity;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.entity.SquareIndexEntity;

@SuppressLint("ValidFragment") 
public class ViewPagerFragment extends Fragment {

	private DisplayImageOptions options;
	private DisplayImageOptions travelOptions;
 
	private Context context;	
 
  
	/**
	 * Required no-argument constructor; the entity and context live only in fields, so an instance
	 * recreated by the framework starts with a null entity.
	 */
	public ViewPagerFragment(){	
 	}
	
 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Both option sets skip the memory cache, keep the disk cache, decode as RGB_565 (2 bytes
		// per pixel instead of 4) and downsample by an integer factor.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false)
				.cacheOnDisk(true)  
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)   
				.build();
		travelOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.square_travel_gallery_pic_default)
				.showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default)
				.showImageOnFail(R.drawable.square_travel_gallery_pic_default)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		ImageView imageView = new ImageView(getActivity()); 
 		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
 		// With no entity the method returns null, so the fragment has no view.
 		if(mEntityPara==null){
 			imageView = null;
 		}else{
 			if(mEntityPara instanceof SquareIndexEntity.TravelEntity){
 				final SquareIndexEntity.TravelEntity travelEntity = (SquareIndexEntity.TravelEntity) mEntityPara;
 				ImageLoader.getInstance().displayImage(travelEntity.thumb,imageView,travelOptions);
 				imageView.setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 						Intent intent = new Intent(context, TravelIndexActivity.class);
 						// The ids are converted to strings by concatenating them with "".
 						intent.putExtra("zjyid", "" + travelEntity.zjyid);
 						intent.putExtra("authorId", "" + travelEntity.userid);
 						ViewPagerFragment.this.startActivity(intent);
 					}
 				});
 			}else if(mEntityPara instanceof DynamicEntity){
 				final DynamicEntity dynamicEntity = (DynamicEntity) mEntityPara;
 				ImageLoader.getInstance().displayImage(dynamicEntity.getApic(),imageView,options);
 				imageView.setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 					  // Any ctype other than 5 opens DynamicActivity with the whole entity; 5
 					  // opens the live room with its cid and picture.
 					  int type = dynamicEntity.getCtype();
 					  if(type!=5){
 						 Intent intent = new Intent(context, DynamicActivity.class);
 						 intent.putExtra("data", dynamicEntity);
 						 ViewPagerFragment.this.startActivity(intent);
 					  }else{ 
 						// 跳转到直播间（个人直播间）； 
 						 Intent intent = new Intent(context, PersonalLiveActivity.class);
 						 intent.putExtra("cid", dynamicEntity.getCid());
 						 intent.putExtra("img", dynamicEntity.getApic());
 						 ViewPagerFragment.this.startActivity(intent);
 					  }
 					}
 				});
 			}else if(mEntityPara instanceof BannerEntity){
 				final BannerEntity bannerEntity = (BannerEntity) mEntityPara;
 				ImageLoader.getInstance().displayImage(bannerEntity.getApic(),imageView,options);
 				imageView.setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 						// A banner whose html contains "|" is treated as a live room and passed
 						// whole, and any other value is loaded as a page URL. html must be
 						// non-null here.
 						String html = bannerEntity.getHtml();
 						Intent intent;
 						if (html.contains("|")) {// 直播
 							intent = new Intent(context, ImageLiveActivity.class);
 							intent.putExtra("data", bannerEntity);
 						} else {// 网页
 							intent = new Intent(context, WebViewActivity.class);
 							intent.putExtra("title", bannerEntity.getTitle());
 							intent.putExtra("webUrl", html);
 						}
 						ViewPagerFragment.this.startActivity(intent);
 					}
 				});
 			}
 			// An entity of an unknown type still gets a full-size image view, but with no picture
 			// and no click handler.
 			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
 		}
 		return imageView;
	}
  
	/**
	 * Set by ViewPagerAdapter before the view is created; holds a TravelEntity, DynamicEntity or
	 * BannerEntity, or null.
	 */
	private Object mEntityPara;
	public void setmEntityPara(Object o){
		this.mEntityPara = o;
	}	
  	
 	@Override
	public void onDestroyView() {
		super.onDestroyView();
		}
/**
 * Must be set before a tap, because every click handler builds its Intent from this context.
 */
public void setContext(Context context) {
	this.context = context;
}
	
}
