/*
 * Backs a comment list in which each SquareChat is drawn on the right when its fid matches the
 * signed-in user's id, and on the left otherwise. The user id is read once in the constructor,
 * with "0" used when no user is stored. getItemViewType and getViewTypeCount report the two
 * layouts, so the list hands getView only recycled views of the matching side. The first row also
 * shows the total comment count. reloadData and the two addData methods change the backing list
 * without redrawing it.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.square.entity.SquareChat;
import com.belroria.eliveandroid.square.util.DateUtils;
import com.belroria.eliveandroid.view.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private final int TYPE_RIGHT = 0;
    private final int TYPE_LEFT = 1;
    private Context context;
    private List<SquareChat> list;
    private String userid;
    private DisplayImageOptions headOptions;

    public ChatAdapter(Context context, List<SquareChat> list) {
        this.context = context;
        this.list = list;
        // RGB_565 uses less memory than ARGB_8888 for the avatars, and IN_SAMPLE_INT downsamples
        // large images by whole-number factors before they are displayed.
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.square_vector)
                .showImageForEmptyUri(R.drawable.square_vector)
                .showImageOnFail(R.drawable.square_vector)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        if (UserDao.getUser() != null) {
            // This is captured once, so a login or logout after the adapter is built does not
            // change which rows are drawn on the right.
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "0";
        }

    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 刷新数据
     */
    public List<SquareChat> reloadData(List<SquareChat> reList) {
        // Replaces the list reference without calling notifyDataSetChanged, so the caller must
        // trigger the redraw.
        this.list = reList;
        return list;
    }

    public void addData(SquareChat chat) {
        // Index 0 puts the new chat at the top, where it also becomes the row that shows the total
        // count.
        this.list.add(0, chat);
    }

    /**
     * 加载更多
     */
    public List<SquareChat> addData(List<SquareChat> addList) {
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String fid = list.get(i).fid;
                String id = list.get(i).id;
                for (int j = 0; j < addList.size(); j++) {
                    // A new item counts as a duplicate only when both fid and id match an existing
                    // entry. Matches are removed from the caller's addList itself before what is
                    // left is appended.
                    if (addList.get(j).fid.equals(fid) && addList.get(j).id.equals(id)) {
                        addList.remove(j);
                    }
                }
            }
            list.addAll(addList);
        }

        return list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareChat chatEntity = list.get(position);
        //判断是否是自己
        if (userid.equals(chatEntity.fid)) {
            // The type is written back onto the entity using the same test as getItemViewType, and
            // the switch below picks the layout from it.
            chatEntity.type = TYPE_RIGHT;
        } else {
            chatEntity.type = TYPE_LEFT;
        }
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (chatEntity.type) {
                case TYPE_RIGHT:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_trip_chat_right, null);
                    // layout_replay exists only in the right-side layout, so on left-side holders
                    // it stays null.
                    holder.layout_replay = (RelativeLayout) convertView.findViewById(R.id.layout_replay);
                    break;
                case TYPE_LEFT:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_trip_chat_left, null);
                    break;
            }
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iv_head = (RoundImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //加载头像
        ImageLoader.getInstance().displayImage(chatEntity.head, holder.iv_head, headOptions);
        holder.tv_content.setText(chatEntity.content);
        holder.tv_name.setText(chatEntity.name);
        if (position == 0) {
            // For example, with 12 entries, row 0 reads "共12条评论" and every other row hides the
            // count.
            holder.tv_num.setText("共" + list.size() + "条评论");
            holder.tv_num.setVisibility(View.VISIBLE);
        } else {
            holder.tv_num.setVisibility(View.GONE);
        }
        //格式化时间
        try {
            // If parsing fails, the raw time string is shown unchanged.
            holder.tv_time.setText(DateUtils.getChatTime(new SimpleDateFormat("MM-dd HH:mm"), chatEntity.time, 5));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_time.setText(chatEntity.time);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        SquareChat chatEntity = list.get(position);
        // This must agree with the type set in getView, or a recycled view of the wrong side would
        // be reused.
        return userid.equals(chatEntity.fid) ? TYPE_RIGHT : TYPE_LEFT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    class ViewHolder {
        TextView tv_time;
        RoundImageView iv_head;
        TextView tv_content;
        TextView tv_name;
        TextView tv_num;
        RelativeLayout layout_replay;
    }
}
