/*
 * Shows a list of label and value pairs from two parallel string arrays, name and cont, one row
 * per index. The first row is special: its cont entry holds comma-separated parts for a logo URL,
 * a brand and the shown value, and it reveals the ll_car block.
 */
package com.belroria.eliveandroid.myself.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.R;

/**
 * 好友信息
 */
public class FriendInformationAdapter extends BaseAdapter {
    private Context context;
    private String name[];
    private String cont[];


    public FriendInformationAdapter(Context context, String name[], String cont[]) {
        this.context = context;
        this.name = name;
        this.cont = cont;
    }

    @Override
    public int getCount() {
        // Using the shorter length keeps each position valid in both arrays. For example, 5 names
        // and 4 values give 4 rows.
        return Math.min(name.length, cont.length);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so no old state
        // carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend_info, null);
        LinearLayout ll_car = (LinearLayout) view.findViewById(R.id.ll_car);
        String content = null;
        if (position == 0) {
            ImageView iv_logo = ((ImageView) view.findViewById(R.id.iv_logo));
            TextView tv_brand = ((TextView) view.findViewById(R.id.tv_brand));
            ll_car.setVisibility(View.VISIBLE);
            // For "u,B,x", the logo loads from "u", the brand is "B" and tv_cont shows "x". With
            // fewer than three parts, content stays null and tv_cont gets no text.
            String[] info = cont[position].split(",");
            if (info != null && info.length > 2) {
                ImageLoader.getInstance().displayImage(info[0], iv_logo);
                tv_brand.setText(info[1]);
                content = info[2];
            }
        } else {
            content = cont[position];
        }
        TextView tv_name = ((TextView) view.findViewById(R.id.tv_name));
        TextView tv_cont = ((TextView) view.findViewById(R.id.tv_cont));
        tv_name.setText(name[position]);
        tv_cont.setText(content);
        return view;
    }
}
