/*
 * Drives an expandable trip list in which each group is a day (a DayTravelEntity) and its children
 * are the timed stops of that day. Group views are built from scratch on every call and combine a
 * header showing the day, hours and kilometres with a fold arrow. While a group is collapsed, the
 * header is followed by a summary of only its first and last stops; once expanded, getChildView
 * draws every stop instead. Tapping the header posts the day value to the Handler passed to the
 * constructor, using daySelectMsg as the message code.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.entity.DayTravelEntity;
import com.belroria.eliveandroid.utils.NumberUtil;

import java.util.List;

public class DayTravelAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<DayTravelEntity> dayTravelEntity;
    private Handler handler;
    /**
     * Receivers of the handler's messages compare msg.what against this value to recognise a day
     * tap; msg.obj holds that day's entity.day.
     */
    public final static int daySelectMsg=1;

    public DayTravelAdapter(Context context, List<DayTravelEntity> dayTravelEntity, Handler handler) {
        this.context = context;
        this.dayTravelEntity = dayTravelEntity;
        this.handler=handler;
    }

    @Override
    public int getGroupCount() {
        return dayTravelEntity.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return dayTravelEntity.get(groupPosition).dayEntities.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dayTravelEntity.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dayTravelEntity.get(groupPosition).dayEntities.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they stay stable only as long as the list is not reordered
        // or changed.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh vertical container is built on each call and convertView is ignored, so the
        // collapsed summary rows can be added under the header.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        final DayTravelEntity entity = (DayTravelEntity) getGroup(groupPosition);

        //父条目布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_trip_parent, null);
        TextView layout_top = (TextView) view.findViewById(R.id.tv_top);
        TextView tv_mil = (TextView) view.findViewById(R.id.tv_mil);
        layout_top.setText(context.getResources().getString(R.string.zjy_daytravel_d)+entity.cal + context.getResources().getString(R.string.zjy_daytravel_day)+entity.day);
        tv_mil.setText(context.getResources().getString(R.string.zjy_daytravel_all)+NumberUtil.reservationOne(entity.dayTime) + context.getResources().getString(R.string.zjy_daytravel_hour)+NumberUtil.reservationOne(entity.mile)+"KM");
        //item 点击事件
        layout_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回调数据
                Message message=handler.obtainMessage();
                message.obj= entity.day;
                message.what=daySelectMsg;
                handler.sendMessage(message);
            }
        });
        ll.addView(view);
        ImageView iv_action = (ImageView) view.findViewById(R.id.iv_action);
        //判断是否展开
        if (isExpanded) {
            iv_action.setImageResource(R.drawable.trip_action_up);
        } else {
            // The collapsed summary below reads the first and last stops and needs dayEntities to
            // hold at least one entry; with four stops it shows index 0 and index 3, and with one
            // stop the same stop appears twice.
            iv_action.setImageResource(R.drawable.trip_action_down);
            /**添加新的部分**/
            List<DayTravelEntity.DayEntity> entities = entity.dayEntities;
            View viewS = LayoutInflater.from(context).inflate(R.layout.item_trip_chlid, null);
            View viewE = LayoutInflater.from(context).inflate(R.layout.item_trip_chlid, null);
            ImageView iv_line = (ImageView) viewS.findViewById(R.id.iv_line);
            // The connector line is hidden on the first summary row, as getChildView does for
            // child 0.
            iv_line.setVisibility(View.INVISIBLE);
            TextView tv_time = (TextView) viewS.findViewById(R.id.tv_time);
            TextView tv_address = (TextView) viewS.findViewById(R.id.tv_address);
            tv_time.setText(entities.get(0).time);
            tv_address.setText(entities.get(0).address);

            TextView tv_timeE = (TextView) viewE.findViewById(R.id.tv_time);
            TextView tv_addressE = (TextView) viewE.findViewById(R.id.tv_address);
            tv_timeE.setText(entities.get(entities.size()-1).time);
            tv_addressE.setText(entities.get(entities.size()-1).address);
            ll.addView(viewS);
            ll.addView(viewE);
        }
        return ll;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DayTravelEntity.DayEntity dayEntity = (DayTravelEntity.DayEntity) getChild(groupPosition, childPosition);
        View viewS = LayoutInflater.from(context).inflate(R.layout.item_trip_chlid, null);
        ImageView iv_icon = (ImageView) viewS.findViewById(R.id.iv_icon);
        ImageView iv_line = (ImageView) viewS.findViewById(R.id.iv_line);
        TextView tv_time = (TextView) viewS.findViewById(R.id.tv_time);
        TextView tv_address = (TextView) viewS.findViewById(R.id.tv_address);
        tv_time.setText(dayEntity.time);
        tv_address.setText(dayEntity.address);
        // The first child loses its connector line, since nothing sits above it.
        if (childPosition == 0) {
            iv_line.setVisibility(View.INVISIBLE);
        }
        // Only middle stops get the trip_circle icon. The first and last children keep the icon
        // from the layout, which marks where the day starts and ends.
        if (childPosition > 0 && !isLastChild) {
            iv_icon.setImageResource(R.drawable.trip_circle);
        }
        return viewS;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



}
