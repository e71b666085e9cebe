/*
 * Backs a grid of square photo cells, each showing a thumbnail loaded asynchronously by Universal
 * Image Loader and an optional time label. The constructor builds one set of display options and
 * one cell side length, and every cell reuses them. getView reads the photo entity at the
 * requested position, takes the thumbnail address from tu and the time from t, and sizes the cell
 * as a width-by-width square.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.entity.LiveContentEntity;
import com.belroria.eliveandroid.square.util.DeviceUtil;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 线路详情img_Adapter
 */
public class TravelIndexImgAdapter extends BaseAdapter {

	private static final String TAG=TravelIndexImgAdapter.class.getSimpleName();
	private List<LiveContentEntity.PhotoEntity> plist;
	private Context mContext;
	private Drawable defBackground;
	private int width;
	private DisplayImageOptions options;//图片加载配置信息
	public TravelIndexImgAdapter(Context mContext, List<LiveContentEntity.PhotoEntity> plist) {
		this.mContext = mContext;
		this.plist=plist;

		// The same default drawable is shown while loading, for an empty URI and on failure, so a
		// cell never shows a blank area; RGB_565 stores 2 bytes per pixel instead of 4.
		defBackground = mContext.getResources().getDrawable(R.drawable.square_travel_gallery_pic_default);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defBackground)
				.showImageForEmptyUri(defBackground)
				.showImageOnFail(defBackground)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	    // Worked example: on a 1080px display at density 3, 86dp is 258px, so each cell is (1080 -
	    // 258) / 3 = 274px square.
	    int disWidth=DeviceUtil.getDisplayWidth(mContext);
	    //每列宽度：屏幕宽度减去86dp后三等分
		width=(disWidth-DensityUtil.dip2px(mContext, 86))/3;
	}


	@Override
	public int getCount() {
		// A null or empty list yields 0, so the host view asks for no cells.
		if (plist != null && plist.size() > 0) {
			return plist.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (plist != null && plist.size() > 0) {
			return plist.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is overwritten, so no state carries
		// over from a previous position.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_img, null);
		// AbsListView.LayoutParams matches a parent that is an AbsListView, and passing width
		// twice makes the cell square.
		AbsListView.LayoutParams param=new AbsListView.LayoutParams(width,width);
		convertView.setLayoutParams(param);
		ImageView img_pic=(ImageView) convertView.findViewById(R.id.img_pic);
		TextView txt_date = (TextView) convertView.findViewById(R.id.tv_time);
		// Clears the image before the asynchronous load, so the view holds nothing until the
		// loader applies its loading placeholder.
		img_pic.setImageDrawable(null);
		String thumb=plist.get(position).tu;
		ImageLoader.getInstance().displayImage(thumb,img_pic, options);
		if(plist.get(position).t!=null){
			// DateUtil.formatChange gets an HH:mm and an HH:mm:ss formatter; the label is set only
			// when it returns non-null, and otherwise it keeps the layout's default text.
			String time=DateUtil.formatChange(new SimpleDateFormat("HH:mm"), new SimpleDateFormat("HH:mm:ss"), plist.get(position).t);
			if(time!=null){
				txt_date.setText(time);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_pic;
	}

}
