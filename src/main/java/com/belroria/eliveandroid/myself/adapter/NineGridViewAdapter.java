/*
 * Fills a grid of square thumbnail cells from DetailEntity.thumb URLs, sizing each cell so that
 * three cells and two 2dp gaps fit the display width. Images load through ImageLoader, and one
 * default drawable covers loading, empty URI and failure.
 */
package com.belroria.eliveandroid.myself.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.myself.entity.DetailEntity;
import com.belroria.eliveandroid.square.util.DeviceUtil;
import com.belroria.eliveandroid.utils.DensityUtil;

import java.util.List;

public class NineGridViewAdapter extends BaseAdapter {
    private final static String TAG = NineGridViewAdapter.class.getSimpleName();
    private List<DetailEntity> detailEntityList;
    private Context mContext;
    private Drawable defBackground;
    private DisplayImageOptions options;

    public NineGridViewAdapter(Context context, List<DetailEntity> list) {
        this.mContext = context;
        this.detailEntityList = list;
        defBackground = mContext.getResources()
                .getDrawable(R.drawable.square_travel_gallery_pic_default);
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
        // memory but drops alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(defBackground)
                .showImageForEmptyUri(defBackground).showImageOnFail(defBackground)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        return detailEntityList != null && detailEntityList.size() > 0 ? detailEntityList.size()
                : 0;
    }

    @Override
    public Object getItem(int position) {
        return detailEntityList != null && detailEntityList.size() > 0 ? detailEntityList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call, and convertView is not reused.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_square_img, null);
        int displayWidth = DeviceUtil.getDisplayWidth(mContext);
        // The two gaps are taken from the width before dividing by three. For example, a
        // 1080-pixel display where dip2px returns 6 gives (1080 - 12) / 3 = 356 pixels per side.
        int width = (displayWidth - DensityUtil.dip2px(mContext, 2f) * 2) / 3;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
        view.setLayoutParams(param);
        ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
        // The image is cleared first, so the cell shows only what ImageLoader sets, beginning with
        // the default drawable from options.
        img_pic.setImageDrawable(null);
        String thumb = detailEntityList.get(position).thumb;
        ImageLoader.getInstance().displayImage(thumb, img_pic, options);
        return view;
    }
}
