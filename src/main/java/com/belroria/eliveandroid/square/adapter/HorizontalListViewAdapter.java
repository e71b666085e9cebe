/*
 * Builds day rows that each show a "D" day number, the date and the weekday, with connector lines
 * before and after a circle. Taps on the text or the circle are not handled here; they are posted
 * as VIEW_CHANGE messages carrying the row position to the Handler given at construction. It has
 * adapter-style methods but does not extend an Android adapter class.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.entity.ZjyIndexDayEntity;
import com.belroria.eliveandroid.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class HorizontalListViewAdapter {

    /**
     * The what value of the message sent on a day tap; arg1 holds the tapped position.
     */
    public static final int VIEW_CHANGE = 10000;

    private List<ZjyIndexDayEntity> dayEntityList;

    private LayoutInflater mInflater;

    private Context mContext;
    private Handler handler;
    private TextView selectTv;
    private ImageView selectImg;

    /**
     * The handler and the list must be non-null, because getCount and the click messages use them
     * directly.
     */
    public HorizontalListViewAdapter(Context context, Handler handler, List<ZjyIndexDayEntity> dayEntityList) {
        mContext = context;
        this.handler = handler;
        mInflater = LayoutInflater.from(context);
        this.dayEntityList = dayEntityList;
    }

    private class ViewHolder {
        TextView tv_day;
        View view_line_top;
        View view_line_bottom;
        ImageView iv_circular;
    }

    public int getCount() {
        return dayEntityList.size();
    }

    public Object getItem(int position) {
        return dayEntityList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent and false applies the layout's own params without
            // attaching the view.
            convertView = mInflater.inflate(R.layout.item_travel_gallery, parent, false);
            holder.iv_circular = (ImageView) convertView.findViewById(R.id.iv_circular);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.view_line_top = (View) convertView.findViewById(R.id.view_line_top);
            holder.view_line_bottom = (View) convertView.findViewById(R.id.view_line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first row hides its top connector and the last row its bottom one; a single-row list
        // hides both.
        if (position == 0) {
            holder.view_line_top.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line_top.setVisibility(View.VISIBLE);
        }
        if (position == dayEntityList.size() - 1) {
            holder.view_line_bottom.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line_bottom.setVisibility(View.VISIBLE);
        }
        ZjyIndexDayEntity zjyIndexDayEntity = dayEntityList.get(position);
        // Reformats the stored yyyy-MM-dd date as MM.dd. With cal 3 the text is "D3", a line
        // break, then the date, a space and the week string.
        String day = DateUtil.formatChange(new SimpleDateFormat("MM.dd"), new SimpleDateFormat("yyyy-MM-dd"),
                zjyIndexDayEntity.date);
        holder.tv_day.setText("D" + zjyIndexDayEntity.cal +"\n" +day + " " + zjyIndexDayEntity.week);

        onClick(holder.tv_day, position);
        onClick(holder.iv_circular, position);
        return convertView;
    }

    /**
     * Installs a listener that sends a fresh Message with what set to VIEW_CHANGE and arg1 set to
     * the row position, replacing any listener left by an earlier bind of a recycled view.
     */
    private void onClick(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = Message.obtain();
                message.what = VIEW_CHANGE;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });
    }
}
