/*
 * Shows a list of comments (SquareChat), each with a round avatar, name, time and text, using a
 * recycled ViewHolder per row. The list can be replaced with reloadData or extended with addData.
 * Neither calls notifyDataSetChanged, so the caller must do that after changing the data. A null
 * or empty list gives zero rows.
 */
package com.belroria.eliveandroid.square.adapter;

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
import com.belroria.eliveandroid.square.entity.SquareChat;
import com.belroria.eliveandroid.view.RoundDisplayer;

import java.util.List;

/**
 * 动态详情
 */
public class DyanDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<SquareChat> mListChat;
    private DisplayImageOptions options;

    public DyanDetailAdapter(Context mContext, List<SquareChat> mListChat) {
        this.mContext = mContext;
        this.mListChat = mListChat;
        // Avatars fall back to icon_header while loading, when the URI is empty or when loading
        // fails. RoundDisplayer(0) handles how the image is drawn, and EXACTLY_STRETCHED scales
        // the bitmap to the target size.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_header) // resource or drawable
                .showImageForEmptyUri(R.drawable.icon_header) // resource or drawable
                .showImageOnFail(R.drawable.icon_header) // resource or drawable
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundDisplayer(0))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    @Override
    public int getCount() {
        // A null list yields 0 rows instead of failing on size().
        return mListChat != null && mListChat.size() > 0 ? mListChat.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        return mListChat.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void reloadData(List<SquareChat> mListChat){
        // Only the reference is replaced. Later addData calls append to this new list.
        this.mListChat = mListChat;
    }

    public List<SquareChat> addData(List<SquareChat> addList){
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < mListChat.size(); i++) {
                String id = mListChat.get(i).id;
                for (int j = 0; j < addList.size(); j++) {
                    // Unlike the chat adapter, only id is compared here. Duplicates are removed
                    // from the caller's addList before it is appended.
                    if (addList.get(j).id.equals(id)) {
                        addList.remove(j);
                    }
                }
            }
            mListChat.addAll(addList);
        }

        return mListChat;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat,null);
            viewHolder = new ViewHolder();
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SquareChat chat = mListChat.get(position);

        //加载头像
        ImageLoader.getInstance().displayImage(chat.head, viewHolder.iv_head, options);

        viewHolder.tv_name.setText(chat.name);
        // The time string is shown exactly as received, without the date formatting the chat
        // adapter applies.
        viewHolder.tv_time.setText(chat.time);
        viewHolder.tv_content.setText(chat.content);
        return convertView;
    }

    class ViewHolder{
        TextView hot_detail_tname;
        TextView hot_detail_reply;

        ImageView iv_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
    }
}
