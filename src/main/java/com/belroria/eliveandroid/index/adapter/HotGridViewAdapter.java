/*
 * Fills a grid with LiveProgramEntity cells, each sized to the width and height the caller passes
 * in, showing a cover image, a title and a state badge. Each getView inflates a new item_hot view
 * instead of reusing convertView, so no visibility or image carries over from another position.
 * The entity's state chooses which of the three overlay images are visible.
 */
package com.belroria.eliveandroid.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.belroria.eliveandroid.index.entity.LiveProgramEntity;

import java.util.List;

public class HotGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * width and height, in pixels, become each cell's AbsListView.LayoutParams, so every cell is
     * the same size whatever the layout file says.
     */
    private int width;
    private int height;
    private DisplayImageOptions options;
    private List<LiveProgramEntity> liveProgramList;
    private String TAG = HotGridViewAdapter.class.getSimpleName();



    public HotGridViewAdapter(Context context, List<LiveProgramEntity> liveProgramList,int width,int height) {
        this.context = context;
        this.liveProgramList = liveProgramList;
        this.height = height;
        this.width = width;
        // The loading drawable stands in while loading, for an empty URL and on failure; bitmaps
        // are scaled to the exact view size and kept in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public int getCount() {
        return liveProgramList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating on every call leaves convertView unused, so each cell starts from the layout's
        // default visibilities.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot, null);
        view.setLayoutParams(new AbsListView.LayoutParams(width,height));
        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        TextView tv_cont = (TextView) view.findViewById(R.id.tv_cont);
        ImageView iv_state_ing = (ImageView)view.findViewById(R.id.iv_state_ing);
        ImageView iv_state = (ImageView) view.findViewById(R.id.iv_state);
        ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);

        LiveProgramEntity liveProgramEntity = liveProgramList.get(position);
        tv_cont.setText(liveProgramEntity.getTitle());

        //设置图片
        ImageLoader.getInstance().displayImage(liveProgramEntity.getApic(), iv_pic,options);

        //根据state设置显示
        switch (liveProgramEntity.getState()) {
            case LiveProgramEntity.STATE_NOTSTAR:
                //未开始
                iv_state_ing.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
                iv_state.setVisibility(View.VISIBLE);
                // Not started and ended use the same badge view with different images, and both
                // hide the live indicator and play button.
                iv_state.setImageResource(R.drawable.live_state_nstart);

                break;
            case LiveProgramEntity.STATE_LIVE:
                //进行中
                 iv_state.setVisibility(View.GONE);
                iv_state_ing.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);

                break;
            case LiveProgramEntity.STATE_END:
                //结束
                iv_state_ing.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.live_state_end);
                break;
        }

        return view;
    }
}
