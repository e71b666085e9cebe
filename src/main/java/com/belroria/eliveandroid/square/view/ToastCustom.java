/*
 * Keeps one shared toast showing a day, a time and a pair of left and right arrow images, one of
 * which is lit according to a direction flag. The first call with a given Context inflates the
 * toast layout, keeps its views and builds a long, vertically centred Toast. Later calls with that
 * same Context only update the text and the arrows before showing the toast again. cancel hides
 * the current toast but keeps it for reuse.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.eliveandroid.R;

/**
 * 自定义吐司
 */
public class ToastCustom {

    private Toast toast;

    private TextView tv_day;
    private TextView tv_time;
    private ImageView iv_left;
    private ImageView iv_right;

    private static Context mContext;
    private static ToastCustom toastCustom;

    private ToastCustom() {

    }

    /**
     * Lazily creates the single shared instance.
     */
    public static ToastCustom createToastConfig() {
        if (null == toastCustom) {
            toastCustom = new ToastCustom();
        }
        return toastCustom;
    }

    public void ToastShow(Context context, String day, String time, int direction) {
        // Reference comparison: only the exact same Context object reuses the existing views, and
        // any other non-null Context rebuilds them.
        if (mContext == context) {
            if (toast != null) {
                tv_day.setText(day);
                tv_time.setText(time);
                // -1 is the value of SquareTimeLineView.DIRECTION_RIGHT, which lights the left
                // arrow and dims the right one.
                if (direction == -1) {
                    iv_left.setImageResource(R.drawable.square_travel_gallery_slider_left_bright);
                    iv_right.setImageResource(R.drawable.square_travel_gallery_slider_right_dark);
                } else {
                    iv_left.setImageResource(R.drawable.square_travel_gallery_slider_left_dark);
                    iv_right.setImageResource(R.drawable.square_travel_gallery_slider_right_bright);
                }
            }
        } else if(context != null){
            mContext = context;
            View layout = LayoutInflater.from(context).inflate(R.layout.toast_square_timeline, null);
            tv_day = (TextView) layout.findViewById(R.id.tv_day);
            tv_time = (TextView) layout.findViewById(R.id.tv_time);
            iv_left = (ImageView) layout.findViewById(R.id.iv_left);
            iv_right = (ImageView) layout.findViewById(R.id.iv_right);
            // Only one arrow is set here; the other keeps whatever image the inflated layout gives
            // it.
            if (direction == -1) {
                iv_left.setImageResource(R.drawable.square_travel_gallery_slider_left_bright);
            } else {
                iv_right.setImageResource(R.drawable.square_travel_gallery_slider_right_bright);
            }
            tv_day.setText(day);
            tv_time.setText(time);
            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
        }
        // Shows the toast on every call. A null Context after an earlier call skips both branches
        // and shows the previous content unchanged.
        if (toast != null) {
            toast.show();
        }
    }

    public void cancel() {
        // Does nothing before the first successful ToastShow. The views stay cached, so the same
        // Context can show the toast again afterwards.
        if (toast != null) {
            toast.cancel();
        }
    }
}
