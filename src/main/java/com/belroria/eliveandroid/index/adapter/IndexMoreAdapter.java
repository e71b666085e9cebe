/*
 * An adapter for a list that mixes two kinds of live. getView inflates or reuses an
 * item_index_more row, then fills the picture, the title and an info line according to the item's
 * class. Pictures load asynchronously through the shared ImageLoader, with one set of options for
 * the whole adapter.
 */
package com.belroria.eliveandroid.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.index.entity.LiveGetEntity;
import com.belroria.eliveandroid.index.entity.LiveProgramEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of lives: official programs (picture, title, state) or personal lives (picture, title, nick
 * and viewers).
 */
public class IndexMoreAdapter extends BaseAdapter {

    /**
     * Indexed by a program's state: 0 gives hot_state_nstart, 1 gives zjy_index_zb and 2 gives
     * hot_state_end; any other state throws ArrayIndexOutOfBoundsException in getView.
     */
    private static final int[] STATES = {R.string.hot_state_nstart, R.string.zjy_index_zb, R.string.hot_state_end};
    private final Context context;
    /**
     * Kept by reference, not copied, so the owner changes the contents and then calls
     * notifyDataSetChanged.
     */
    private final List<?> list;
    /**
     * Built once. The loading drawable shows while a picture loads, for an empty address and after
     * a failure, and loaded pictures are cached in memory and on disk.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading)
            .showImageForEmptyUri(R.drawable.loading)
            .showImageOnFail(R.drawable.loading)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /** list holds LiveProgramEntity or LiveGetEntity items. */
    public IndexMoreAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items have no ids of their own, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_index_more, parent, false);
        }
        // The views are looked up again on every call, since no holder is kept on the row.
        ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_info = (TextView) convertView.findViewById(R.id.tv_info);
        Object item = list.get(position);
        if (item instanceof LiveProgramEntity) {
            LiveProgramEntity program = (LiveProgramEntity) item;
            ImageLoader.getInstance().displayImage(program.getApic(), iv_pic, options);
            tv_title.setText(program.getTitle());
            tv_info.setText(STATES[program.getState()]);
        } else {
            // Every item that is not a program is cast here, so a third item type fails with
            // ClassCastException.
            LiveGetEntity live = (LiveGetEntity) item;
            ImageLoader.getInstance().displayImage(live.getApic(), iv_pic, options);
            tv_title.setText(live.getTitle());
            tv_info.setText(context.getString(R.string.live_nick_viewers, live.getNick(), live.getVn()));
        }
        return convertView;
    }
}
