/*
 * Feeds a grid of picked photos for a post, each cell a square sized so four fit in a row, with an
 * add tile after the photos until nine are chosen. getCount and isShowAddItem decide where the add
 * tile goes, and getView loads every other cell through the project's own ImageLoader.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.util.ImageLoader;
import com.belroria.eliveandroid.utils.DensityUtil;

import java.util.List;

/**
 * Publish Photo Adapter
 */
public class PublishPhotoAdapter extends BaseAdapter {

    private List<String> mImgList;
    private Context mContext;

    public PublishPhotoAdapter(List<String> imgList, Context context) {
        mImgList = imgList;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null or empty list gives only the add tile, nine photos give nine cells and no add
        // tile, and any other count gives the photos plus one; for example, 3 photos give 4 cells.
        int size = 1;
        if (mImgList == null || mImgList.size() == 0) {
            size = 1;
        } else {
            if (mImgList.size() == 9) {
                size = 9;
            } else {
                size = mImgList.size() + 1;
            }
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // With nine photos the position is the list index. Otherwise positions 1 to size map to
        // index position minus 1, and any other position returns null.
        Object obj = null;
        if (mImgList != null && mImgList.size() == 9) {
            obj = mImgList.get(position);
        } else {
            if (mImgList != null && ((position - 1) >= 0) && (position <= mImgList.size())) {
                obj = mImgList.get(position - 1);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_publish_img, null);
        // 自适应Item
        WindowManager wm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int wh = display.getWidth();
        // Four columns with three 5dp gaps and 10dp on each side: on a 1080px screen at density 3
        // this is (1080 - 45 - 60) / 4 = 243px.
        int width = (wh - DensityUtil.dip2px(mContext, 5) * 3
                - DensityUtil.dip2px(mContext, 10) * 2) / 4;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
        view.setLayoutParams(param);
        ImageView img = (ImageView) view.findViewById(R.id.img_pic);
        if (isShowAddItem(position)) {
            img.setImageResource(R.drawable.square_publish_addpic);
        } else {
            String simg = mImgList.get(position);
            ImageLoader.getInstance().loadImage(simg, img);
        }
        return view;
    }

    /**
     * The add tile is the cell just past the last photo. A null list counts as empty, so position
     * 0 is then the add tile.
     */
    private boolean isShowAddItem(int postion) {
        int size = mImgList == null ? 0 : mImgList.size();
        return size == postion;
    }
}
