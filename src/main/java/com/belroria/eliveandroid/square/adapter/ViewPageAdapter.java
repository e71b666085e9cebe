/*
 * Feeds a ViewPagerByAnimation with one page per route picture. A TYPE_DATE entry becomes a date
 * card rendered from comma-separated day info, and a TYPE_PIC entry becomes an image page that
 * resizes itself once its bitmap arrives. The constructor draws a random transition type from 1 to
 * 3 for each page into transTypeArr. Every page layout and its lineView are tagged with that whole
 * array and their position, so code reading the tags can look up the page's own entry. The last
 * page's lineView also carries a flag. Pages are inserted at index 0 and removed in destroyItem,
 * and isViewFromObject matches them by identity because instantiateItem returns the layout itself.
 */
package com.belroria.eliveandroid.square.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.entity.TravelGalleryEntity;
import com.belroria.eliveandroid.square.entity.TravelPictureEntity;
import com.belroria.eliveandroid.square.view.ViewPagerByAnimation;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 线路详情show_viewPage_Adapter
 */
public class ViewPageAdapter extends PagerAdapter {

	public static final String TAG = "ViewPageAdapter";
	private List<View> viewList = new ArrayList<View>();
	private List<String> mItemList = new ArrayList<String>();
	private List<TravelPictureEntity> mPictureList;
	private Activity mActivity;
	private DisplayImageOptions options;
	/**
	 * One transition type, 1 to 3, per picture; the array is sized from the list at construction.
	 */
	private int[] transTypeArr;
	private TravelGalleryEntity mGalleryEntity;
	private ViewPagerByAnimation viewPager;
	/**
	 * Index 0 (0.8) is available only to landscape bitmaps; index 1 (1.0) keeps the fitted size.
	 */
	private float[] scale = { 0.8f, 1.0f };//+ 缩放比

	public ViewPageAdapter(Activity activity, List<TravelPictureEntity> pictureList, ViewPagerByAnimation viewPager) {
		mPictureList = pictureList;
		this.viewPager = viewPager;
		mActivity = activity;
		options = new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.drawable.square_travel_gallery_pic_default)//
				.showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default)
				.showImageOnFail(R.drawable.square_travel_gallery_pic_default)//
				.cacheInMemory(true)//
				.cacheOnDisk(true)//
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)//				
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
				.build();

		// getCount reads mPictureList, so the list must be assigned before this line runs.
		transTypeArr = new int[getCount()];
		for (int i = 0; i < getCount(); i++) {
			transTypeArr[i] = getRandomMoveDirection();
		}
	}

	/**
	 * 实例化一个页面
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final TravelPictureEntity pictureEntity = mPictureList.get(position);
		LayoutInflater mInflater = LayoutInflater.from(mActivity);
		View layout = mInflater.inflate(R.layout.item_first, null);
		final View lineView = layout.findViewById(R.id.lineView);
		MyLog.d(TAG, "instantiateItem position:" + position + ",Group size:" + container.getChildCount() + ",LineView:" + lineView.hashCode());
		final ImageView imageView = (ImageView) layout.findViewById(R.id.imageView1);
		TextView tv_day_info = (TextView) layout.findViewById(R.id.tv_day_info);
		tv_day_info.setGravity(Gravity.CENTER);
		TextView tv_image_info = (TextView) layout.findViewById(R.id.tv_image_info);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final int dp10 = DensityUtil.dip2px(mActivity, 10);
		int dp20 = DensityUtil.dip2px(mActivity, 20);
		final int dp50 = DensityUtil.dip2px(mActivity, 50);
		if (TravelPictureEntity.TYPE_DATE == pictureEntity.type) {//线路第一天 类型
			// dayInfo must hold at least three comma-separated fields: [0] is shown big, [1] in
			// normal size, and [2] three levels larger.
			String[] dateArr = pictureEntity.dayInfo.split(",");
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imageView.setLayoutParams(layoutParams);
			// Clears any background so that only the first-day map drawable shows on the centred
			// image.
			imageView.setBackgroundResource(0);
			imageView.setImageResource(R.drawable.square_zjy_map_firstday);
			tv_day_info.setVisibility(View.VISIBLE);
			String day = "<big><font color=#000000>" + dateArr[0] + "</font></big><br/>";
			String year_month = "<font color=#000000>" + dateArr[1] + "</font><<br/>";
			String day2 = "<big><big><big><font color=#000000>" + dateArr[2] + "</font></big></big></big>";
			tv_day_info.setText(Html.fromHtml(day + year_month + day2));
			tv_image_info.setVisibility(View.GONE);
		} else if (TravelPictureEntity.TYPE_PIC == pictureEntity.type) {//线路 普通 类型
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			// Before loading, the picture fills the page inside margins of 50dp on the sides and
			// bottom and 10dp on top.
			layoutParams.setMargins(dp50, dp10, dp50, dp50);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource((R.drawable.square_travel_gallery_pic_default));
			ImageLoader.getInstance().displayImage(pictureEntity.url, imageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// Worked example on a 1080px-wide screen at density 3, where maxHeight is
					// 570px and dp10 is 30px. A 900x1200 portrait bitmap keeps scaleType 1, and
					// min(1080/900, 570/1200) = 0.475. Width becomes 427 and height 570 - 30 =
					// 540, so the view is 427x540 with a 30px top margin.
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int screenWidth = DensityUtil.getScreenWidth(mActivity);
					int maxHeight = DensityUtil.dip2px(mActivity, 190);//最大高度190dp
					int scaleType = 1;
					if (width > height) {//横图随机2种 竖图固定1种
						// Math.random() * 2 truncates to 0 or 1, so a landscape bitmap gets scale
						// 0.8 or 1.0 with roughly equal odds.
						scaleType = (int) (Math.random() * 2);
					}

					//fitCenter 缩放比
					float scaleWidth = 1.0f * screenWidth / width;
					float scaleHeight = 1.0f * maxHeight / height;
					float realScaleValue = Math.min(scaleWidth, scaleHeight);//取较小的缩放比
					//fitCenter 坐标
					width = (int) (width * realScaleValue);
					// The height is reduced by dp10, so the top margin added below still keeps the
					// image inside the maxHeight box.
					height = (int) (height * realScaleValue) - dp10;//缩放后的高度减去上边距
					//根据图片类型再缩小
					int scaledWidth = (int) (width * scale[scaleType]);
					int scaledHeight = (int) (height * scale[scaleType]);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					//+ 缩小差值在2边
					layoutParams.topMargin = dp10 + (int) (height * (1.0f - scale[scaleType])) / 2;
					// view is the ImageView being loaded; these parameters replace the
					// MATCH_PARENT size and margins set before the load.
					view.setLayoutParams(layoutParams);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});

			tv_day_info.setVisibility(View.GONE);
			String showInfo = pictureEntity.getShowInfo();
			if (StringUtils.isValid(showInfo)) {
				ImageSpan imgspan = new ImageSpan(mActivity, R.drawable.square_travel_gallery_pic_info_icon);
				// The four characters of "icon" are a placeholder that the ImageSpan covers over
				// the range 0 to 4, so the info icon draws in front of the text.
				SpannableString spanString = new SpannableString("icon" + showInfo);
				spanString.setSpan(imgspan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				tv_image_info.setText(spanString);
			} else {
				tv_image_info.setVisibility(View.GONE);
			}

		}
		// The plain tag holds the whole array rather than this page's entry; readers index it with
		// the position stored under tag_line_item_position.
		layout.setTag(transTypeArr);
		layout.setTag(R.id.tag_line_item_position, position);
		container.addView(layout, 0);
		lineView.setTag(transTypeArr);
		lineView.setTag(R.id.tag_line_item_position, position);
		// Only the last page's lineView gets this tag, so on other pages it reads back as null.
		if (position == mPictureList.size() - 1) {//最后一个item 线路
			lineView.setTag(R.id.tag_is_last_translation_item, true);
		}
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the layout returned by instantiateItem, so removing it undoes the addView
		// there.
		container.removeView((View) object);
		MyLog.d(TAG, "destroyItem position:" + position + ",object:" + object);
	}

	@Override
	public int getCount() {
		return mPictureList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 获取随机动画，动画类型参数范围：1-3
	 */
	private int getRandomMoveDirection() {
		Random random = new Random();
		// nextInt(3) yields 0 to 2, so the result is 1, 2 or 3.
		return random.nextInt(3) + 1;
	}



}
