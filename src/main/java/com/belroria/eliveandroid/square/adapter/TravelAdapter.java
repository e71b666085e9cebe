/*
 * Shows travel albums two cells per screen width, each with a thumbnail and a name, and a tap
 * opens TravelIndexActivity for that album's zjyid and author. Pages are appended with addData,
 * which skips albums already present by zjyid, or the whole list is swapped with reloadData.
 * getView sizes cells when it inflates them and sets their side padding on every bind.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.belroria.eliveandroid.square.activity.TravelIndexActivity;
import com.belroria.eliveandroid.square.entity.SquareIndexEntity;
import com.belroria.eliveandroid.square.util.DeviceUtil;
import com.belroria.eliveandroid.utils.DensityUtil;

import java.util.List;

public class TravelAdapter extends BaseAdapter{
    private Context mContext;
    private List<SquareIndexEntity.TravelEntity> travelList;
    private static String TAG = TravelAdapter.class.getSimpleName();
    private DisplayImageOptions options;

    public TravelAdapter(Context mContext, List<SquareIndexEntity.TravelEntity> travelList) {
        this.mContext = mContext;
        this.travelList = travelList;
        // The default gallery picture is shown while loading, for empty URIs and on failure;
        // images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.square_travel_gallery_pic_default)
                .showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default)
                .showImageOnFail(R.drawable.square_travel_gallery_pic_default)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero cells.
        return travelList != null && travelList.size() > 0 ? travelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return travelList != null && travelList.size() > 0 ? travelList.get(position) : null;
    }

    /**
     * Swaps the list reference without notifying the view, so the grid only shows the new data
     * after the adapter is notified.
     */
    public void reloadData(List<SquareIndexEntity.TravelEntity> travelList){
        this.travelList = travelList;
    }

    /**
     * Drops from addList any album whose zjyid already exists here, then appends the rest. Both
     * lists are changed in place and the backing list is returned. A null or empty addList changes
     * nothing.
     */
    public List<SquareIndexEntity.TravelEntity> addData(List<SquareIndexEntity.TravelEntity> addList){
        if(addList != null && addList.size() > 0){
            for(int i = 0;i<travelList.size();i++){
                int ziyid = travelList.get(i).zjyid;
                for(int j = 0;j<addList.size();j++){
                    if(addList.get(j).zjyid == ziyid){
                        addList.remove(j);
                    }
                }
            }

            travelList.addAll(addList);
        }
        return travelList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_travel,null);
            // The cell size is set only when inflating: half the display width less a 5dp gap, for
            // example (1080 - 15) / 2 = 532px at density 3, and 120dp high.
            int displayWidth = DeviceUtil.getDisplayWidth(mContext);
            int width = (displayWidth - DensityUtil.dip2px(mContext,5))/2;
            int height = DensityUtil.dip2px(mContext,120);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
            convertView.setLayoutParams(param);
            viewHolder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
            viewHolder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Even positions get 15dp on the left and odd positions 15dp on the right. This is set on
        // every bind because a recycled cell may have held the other parity.
        if (position == 0 || position % 2 == 0) {
            convertView.setPadding(DensityUtil.dip2px(mContext,15), 0, 0, 0);
        } else {
            convertView.setPadding(0, 0, DensityUtil.dip2px(mContext,15), 0);
        }
        final SquareIndexEntity.TravelEntity travelEntity = travelList.get(position);
        ImageLoader.getInstance().displayImage(travelEntity.thumb, viewHolder.iv_album, options);
        viewHolder.tv_title.setText(travelEntity.name);

        // Both ids are passed as strings.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,TravelIndexActivity.class);
                intent.putExtra("zjyid",travelEntity.zjyid + "");
                intent.putExtra("authorId", travelEntity.userid + "");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder{
        ImageView iv_album;
        ImageView iv_play;
        TextView tv_title;
    }
}
