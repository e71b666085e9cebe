/*
 * Binds a list of HistoryEntity records to rows that show an album image, a label chosen by the
 * record's type code, and its title. reloadData swaps in a new list and addData appends records
 * whose cid is not already listed. Neither method calls notifyDataSetChanged, so the caller must
 * refresh the list afterwards. The images load through ImageLoader with the options built in the
 * constructor.
 */
package com.belroria.eliveandroid.myself.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.belroria.eliveandroid.myself.entity.HistoryEntity;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private List<HistoryEntity> historyEntities;
    private Context mContext;
    private DisplayImageOptions options;

    public HistoryAdapter(Context context, List<HistoryEntity> mhistoryEntities) {
        mContext = context;
        historyEntities = mhistoryEntities;
        // The loading drawable is shown while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk and are subsampled by IN_SAMPLE_INT.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.loading)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.loading) // 设置图片加载/解码过程中错误时候显示的图片
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();// 构建完成

    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return historyEntities != null && historyEntities.size() > 0 ? historyEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise it returns the HistoryEntity at that
        // position.
        return historyEntities != null && historyEntities.size() > 0 ? historyEntities.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the list reference changes, and nothing here triggers a redraw.
     */
    public void reloadData(List<HistoryEntity> historyEntities) {
        this.historyEntities = historyEntities;
    }

    /**
     * Removes from the caller's addList any entry whose cid matches a record already held, then
     * appends what is left to the held list and returns that list. For example, held cids {1,2}
     * with addList {2,3} append only 3. The held list must be non-null whenever addList is
     * non-empty.
     */
    public List<HistoryEntity> addData(List<HistoryEntity> addList) {
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < historyEntities.size(); i++) {
                int cid = historyEntities.get(i).cid;
                for (int j = 0; j < addList.size(); j++) {
                    if (addList.get(j).cid == cid) {
                        addList.remove(j);
                    }
                }
            }
            historyEntities.addAll(addList);
        }
        return historyEntities;
    }

    /**
     * Holds the three child views found once per inflated row. The holder is stored as the row's
     * tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_type;
        ImageView iv_album;
        TextView tv_title;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled convertView brings its holder back through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history, null);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (historyEntities != null && historyEntities.size() != 0) {
            HistoryEntity historyEntity = historyEntities.get(position);
            ImageLoader.getInstance().displayImage(historyEntity.apic, viewHolder.iv_album,
                    options);
            // Code 0 shows the comment text from remark, and codes 1 to 3 show viewed, liked and
            // shared labels. Any other code leaves tv_type as it was, which on a recycled row is
            // the previous row's label.
            switch (historyEntity.type) {
                case 0:
                    viewHolder.tv_type.setText("评论过此视频：" + historyEntity.remark);
                    break;
                case 1:
                    viewHolder.tv_type.setText("看过此视频");
                    break;
                case 2:
                    viewHolder.tv_type.setText("赞过此视频");
                    break;
                case 3:
                    viewHolder.tv_type.setText("分享过此视频");
                    break;
            }
            viewHolder.tv_title.setText(historyEntity.title);
        }
        return convertView;
    }
}
