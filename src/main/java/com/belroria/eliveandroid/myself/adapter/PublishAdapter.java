/*
 * Feeds a ListView with DynamicEntity rows, each showing a thumbnail, a formatted start time and a
 * title from the item_publish layout. The adapter holds one list reference: reloadData swaps it,
 * and addData extends it while skipping entries whose cid is already present. getCount and getView
 * both read that same list. Thumbnails load asynchronously through the shared ImageLoader, using
 * one options object built in the constructor.
 */
package com.belroria.eliveandroid.myself.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.utils.DateUtil;

import java.util.List;

public class PublishAdapter  extends BaseAdapter {
    private Context mContext;
    private List<DynamicEntity>  dynamicEntities;
    private DisplayImageOptions options;
    public PublishAdapter(Context context, List<DynamicEntity> list) {
        this.mContext = context;
        this.dynamicEntities = list;

        // Every row shares these options. The loading drawable shows while fetching, for an empty
        // URI and on failure. Images are cached in memory and on disk, decoded as ARGB_8888 and
        // downsampled by an integer factor.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows, so the list view shows nothing
        // instead of failing.
        return dynamicEntities != null && dynamicEntities.size() > 0 ? dynamicEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dynamicEntities != null && dynamicEntities.size() > 0 ? dynamicEntities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    /**
     * Only the reference is swapped; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void reloadData(List<DynamicEntity> list) {
        this.dynamicEntities = list;
    }

    /**
     * Removes from the incoming list every entity whose cid is already held here, then appends the
     * rest, so the passed list is changed in place. The adapter's own list must be non-null
     * whenever the input is non-empty. The merged list is returned and still needs
     * notifyDataSetChanged.
     */
    public List<DynamicEntity> addData(List<DynamicEntity> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < dynamicEntities.size(); i++) {
                int cid = dynamicEntities.get(i).getCid();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getCid() == cid) {
                        list.remove(j);
                    }
                }
            }
            this.dynamicEntities.addAll(list);
        }
        return dynamicEntities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are cached in a ViewHolder tag; recycled rows reuse
        // that tag and skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish, null);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.line = (View) convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the first row's line view is painted white.
        if (position == 0) {
            viewHolder.line.setBackgroundColor(Color.WHITE);
        }

        DynamicEntity dynamicEntity = dynamicEntities.get(position);
        ImageLoader.getInstance().displayImage(dynamicEntity.getApic(), viewHolder.iv_album, options);
        // startTime is parsed to a long by DateUtil.getLong, then shown as date, hour and minute.
        viewHolder.tv_time.setText(DateUtil.getDateHourMinute(DateUtil.getLong(dynamicEntity.getStartTime())));
        viewHolder.tv_title.setText(dynamicEntity.getTitle());
        return convertView;
    }

    class ViewHolder {
        TextView tv_time;
        ImageView iv_album;
        TextView tv_title;
        View line;
    }
}
