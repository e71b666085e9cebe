/*
 * Builds a horizontally scrolling 24-hour ruler and keeps the time under the screen centre in sync
 * with the scroll position. During inflation it adds half-screen spacers on both sides with hour
 * and ten-minute ticks between them, so scroll X 0 puts the left edge of the content at
 * mid-screen. setTimeList overlays blue markers and records the scroll X of each one. Over-scroll
 * events are converted into seconds and a drag direction for an OnTimeLineChangedListener. When
 * the scroller reports IDLE near a marker, the view snaps to that marker and reports its index to
 * an OnTimeLineChangedDataListener.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.util.DeviceUtil;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class SquareTimeLineView extends RelativeLayout implements SquareTimeLineScrollView.OnScrollChangedListener,SquareTimeLineScrollView.ScrollViewListener{
    private static final String TAG = "SquareTimeLineView";
    /**
     * 时间轴每10分钟一格的布局宽度
     */
    private int timeLayoutWidth;
    /**
     * Half a cell, which is the centre of the hour-0 cell where the 00:00 line is drawn; getX adds
     * it to every position.
     */
    private int startX;//左边起始位置
    private RelativeLayout rl_content;
    /**
     * Float, so fractions of a pixel per second survive. The pixel positions built from it are
     * truncated to int in getX.
     */
    private float secondXAxisValue; //1秒钟所占的长度
    private int minuteXAxisValue; //1分钟所占的长度

    private SquareTimeLineScrollView hsv_scroller;
    /**
     * 屏幕宽度的一半距离
     */
    private int halfScreenWidth;

    public SquareTimeLineView(Context context) {
        super(context);
    }

    public SquareTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        MyLog.d(TAG, "onLayout changed:" + changed + ",l:" + l + ",t" + t + ",r:" + r + ",b:" + b);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MyLog.d(TAG, "onFinishInflate");
        init();
    }

    private int border_blue_width;

    private void init() {
        // Uses the full display width, so centring a time under mid-screen assumes the scroller
        // spans the whole display.
        halfScreenWidth = DeviceUtil.getDisplayWidth(getContext()) / 2;
        timeLayoutWidth = DensityUtil.dip2px(getContext(), 30);
        startX = timeLayoutWidth / 2;
        // Integer division: a 90 px cell gives 9 px per minute and 9 / 60 = 0.15 px per second.
        minuteXAxisValue = timeLayoutWidth / 10;
        secondXAxisValue = minuteXAxisValue / 60f;
        border_blue_width = DensityUtil.dip2px(getContext(), 2);
        MyLog.e(TAG, "border_blue_width=" + border_blue_width);
        // These children must exist in the inflated layout, which is why init runs from
        // onFinishInflate rather than from the constructors.
        hsv_scroller = ((SquareTimeLineScrollView) findViewById(R.id.hsv_scroller));
        rl_content = ((RelativeLayout) findViewById(R.id.ll_time_line_contain));
        hsv_scroller.setOnScrollChangedListener(this);
        hsv_scroller.setHandler(new Handler());
        hsv_scroller.setOnScrollStateChangedListener(this);
        LinearLayout layout_white = new LinearLayout(getContext());
        layout_white.setHorizontalGravity(LinearLayout.HORIZONTAL);
        layout_white.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout_white.setGravity(RelativeLayout.CENTER_VERTICAL);
        //添加左边间隙
        LinearLayout.LayoutParams borderLayoutParams = new LinearLayout.LayoutParams(halfScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout ll_left_border = new LinearLayout(getContext());
        ll_left_border.setOrientation(LinearLayout.VERTICAL);
        ll_left_border.setLayoutParams(borderLayoutParams);
        layout_white.addView(ll_left_border);

        // Each params object is shared by every tick of its kind, so changing one of them changes
        // all of them.
        LinearLayout.LayoutParams hourLineParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 1),
                DensityUtil.dip2px(getContext(), 25));
        hourLineParams.setMargins(0, DensityUtil.dip2px(getContext(), 8), 0, 0);
        //小时线下方的时间文字
        LinearLayout.LayoutParams hourTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams hourLayoutParams = new LinearLayout.LayoutParams(timeLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams minLineParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 1),
                DensityUtil.dip2px(getContext(), 15));
        minLineParams.setMargins(0, DensityUtil.dip2px(getContext(), 18), 0, 0);

        LinearLayout.LayoutParams minLayoutParams = new LinearLayout.LayoutParams(timeLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        // Each hour is one hour cell followed by five minute cells, all timeLayoutWidth wide, so
        // one hour spans 6 cells. That is 540 px for a 90 px cell, matching 3600 s * 0.15.
        for (int i = 0; i <= 24; i++) {//画0到24点的小时竖线
            //小时线长
            ImageView iv_hour_line = new ImageView(getContext());
            iv_hour_line.setBackgroundColor(0xffffffff);
            iv_hour_line.setLayoutParams(hourLineParams);

            TextView tv_houre_text = new TextView(getContext());
            tv_houre_text.setText((i > 9 ? i + "" : "0" + i) + ":00");
            tv_houre_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_houre_text.setTextColor(getResources().getColor(R.color.white));
            tv_houre_text.setLayoutParams(hourTextParams);

            LinearLayout ll_hour = new LinearLayout(getContext());
            ll_hour.setGravity(Gravity.CENTER_HORIZONTAL);
            ll_hour.setOrientation(LinearLayout.VERTICAL);
            ll_hour.setLayoutParams(hourLayoutParams);

            ll_hour.addView(iv_hour_line);
            ll_hour.addView(tv_houre_text);

            layout_white.addView(ll_hour);
            // 24:00 closes the ruler, so no ten-minute cells follow it.
            if (i == 24) {
                break;
            }
            for (int j = 0; j < 5; j++) {//小竖线
                //10分钟刻度线
                ImageView iv_minute_line = new ImageView(getContext());
                iv_minute_line.setBackgroundColor(0xffffffff);
                iv_minute_line.setLayoutParams(minLineParams);

                LinearLayout ll_minute = new LinearLayout(getContext());
                ll_minute.setGravity(Gravity.CENTER_HORIZONTAL);
                ll_minute.setOrientation(LinearLayout.VERTICAL);
                ll_minute.setLayoutParams(minLayoutParams);


                ll_minute.addView(iv_minute_line);

                layout_white.addView(ll_minute);
            }
        }
        //添加右边空白
        LinearLayout ll_right_border = new LinearLayout(getContext());
        ll_right_border.setOrientation(LinearLayout.VERTICAL);
        ll_right_border.setLayoutParams(borderLayoutParams);
        layout_white.addView(ll_right_border);
        rl_content.addView(layout_white);

    }

    private List<Integer> timeXList;
    private List<String> timeList;
    private LinearLayout layout_blue;

    /**
     * The previous marker layer is removed even when the new list is null or empty, which clears
     * the markers. timeXList is rebuilt only for a non-empty list. Entries must be "HH:mm..."
     * strings in ascending order; a later entry that is earlier in time yields a negative
     * leftMargin.
     */
    public void setTimeList(List<String> timeList) {
        this.timeList = timeList;
        // The markers of the list set before go first.
        if (layout_blue != null) {
            rl_content.removeView(layout_blue);
        }
        if (this.timeList == null || this.timeList.size() <= 0) {
            return;
        }
        timeXList = new ArrayList<Integer>();
        layout_blue = new LinearLayout(getContext());
        layout_blue.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int lastMargin = 0;
        for (int i = 0; i < timeList.size(); i++) {
            String time = timeList.get(i);
            // The target left edge is the content X minus half a bar so the bar is centred. The
            // width of every earlier bar in this horizontal LinearLayout is subtracted. Example
            // with bars 6 px wide and half screen 540: getX 100 gives 637 and a leftMargin of 637.
            // getX 200 gives 731 and a leftMargin of 94, so bar 1 starts at 637 + 6 + 94 = 737 =
            // 200 + 540 - 3.
            int margin = getX(time) + halfScreenWidth - border_blue_width / 2 - border_blue_width * i;
            timeXList.add(getX(time));
            ImageView iv_minute_line = new ImageView(getContext());
            iv_minute_line.setBackgroundColor(Color.rgb(0, 161, 255));
            LinearLayout.LayoutParams border_blue = new LinearLayout.LayoutParams(border_blue_width, LinearLayout.LayoutParams.MATCH_PARENT);
            border_blue.leftMargin = margin - lastMargin;
            // Both branches leave lastMargin equal to this entry's margin, the running sum of all
            // leftMargins so far.
            if (lastMargin == 0) {
                lastMargin = margin;
            } else {
                lastMargin += border_blue.leftMargin;
            }

            iv_minute_line.setLayoutParams(border_blue);
            layout_blue.addView(iv_minute_line);
        }
        rl_content.addView(layout_blue);

        // Scrolls to the start of the first entry's hour, for example "10:25:00" becomes
        // "10:00:00".
        String[] s_time = timeList.get(0).split(":");
        scrollTo(s_time[0] + ":00:00");
    }
    private int offsetX;

    private int lastScrollX;

    public void scrollTo(String time) {
        // getX gives the scroll X that puts the time under mid-screen, because the left spacer
        // supplies the half-screen offset. Posting defers the scroll to the scroller's message
        // queue, after pending layout.
        final int width = getX(time);
        hsv_scroller.post(new Runnable() {//滚动到指定时间的位置
            @Override
            public void run() {
                //x是当前时间的线起始位置，不是左边空白开始的位置
                hsv_scroller.scrollTo(width, 0);
            }
        });
    }

    /**
     * 根据指定的时间计算出应该所在的x轴坐标
     *
     * @param time eg:00:02:01
     * @return
     */
    private int getX(String time) {
        String strings[] = time.split(":");
        // Only hours and minutes count; the seconds field is ignored. A string without ':' throws
        // ArrayIndexOutOfBoundsException. Example: "10:30:00" gives 37800 s, then 37800 * 0.15 +
        // 45 = 5715.
        long t = NumberUtil.parseInt(strings[1],0) * 60 + NumberUtil.parseInt(strings[0],0) * 3600;
        return (int) (t * secondXAxisValue + startX);
    }

    @Override
    public void onTimeLineScrollChanged(int l, int t, int oldl, int oldt) {
    }
    
	@Override
	public void onTimeLineOverScrolled(int scrollX, int scrollY,
                                       boolean clampedX, boolean clampedY) {
        // A smaller scrollX than the previous one (for example 500 then 480) means the content
        // moved right and gives DIRECTION_RIGHT. The first report, or one after a previous scrollX
        // of 0, counts as LEFT.
        int direction;
		if(lastScrollX>0){
            if (lastScrollX-scrollX>0){
                direction=DIRECTION_RIGHT;
            }else{
                direction=DIRECTION_LEFT;
            }
        }else{
            direction=DIRECTION_LEFT;
        }
        lastScrollX=scrollX;
        offsetX = scrollX - startX;
        // offsetSecond holds seconds: scrollX 5715 gives 5670 / 0.15 = 37800, shown as "10:30:00".
        // 24:00 itself falls outside the reported range.
        int offsetSecond = (int)(offsetX / secondXAxisValue);
        if (offsetSecond >= 0 && offsetSecond < 24*3600 && onTimeLineChangedListener != null) {
            onTimeLineChangedListener.onTimeLineChanged(getTimeStr(offsetSecond),offsetSecond,direction);
        }
    }

    private int et;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        et = event.getAction();
        return super.onTouchEvent(event);
    }

    private boolean haveData() {
        // True only when markers were built for the list currently held, so index i matches in
        // both lists.
        if (timeXList != null && timeList != null && timeXList.size() == timeList.size()) {
            return true;
        }
        return false;
    }

    @Override
    public void onTimeLinePointerUp(double nLenStart) {
    }

    private void resetUnits() {
        // The compound assignments narrow back to int for startX and minuteXAxisValue, so those
        // two values are truncated while secondXAxisValue keeps its fraction.
        startX *= scale;
        secondXAxisValue *= scale;
        minuteXAxisValue *= scale;
    }

    /**
     * 向左
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * 向右
     */
    public static final int DIRECTION_RIGHT = -1;

    private float scale = 1;
    private float lastScale = 1;


    // 秒数转换为 HH:mm:ss
    public static String getTimeStr(int second) {
        // Example: 3725 gives h = 1, temp = 125, m = 2, s = 5, so "01:02:05". 125 takes the else
        // branch and gives "00:02:05". Values of 86400 or more give an hour field of 24 or more.
        int h = 0;
        int m = 0;
        int s = 0;
        int temp = second % 3600;
        if (second >= 3600) {
            h = second / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    m = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            m = second / 60;
            if (second % 60 != 0) {
                s = second % 60;
            }
        }
        return String.format("%02d", h) + ":" + String.format("%02d", m) + ":"
                + String.format("%02d", s);
    }

    private OnTimeLineChangedListener onTimeLineChangedListener;

    public void setOnTimeLineChangedListener(OnTimeLineChangedListener onTimeLineChangedListener) {
        this.onTimeLineChangedListener = onTimeLineChangedListener;
    }

    public interface OnTimeLineChangedListener {
        public void onTimeLineChanged(String time, int offsetSecond, int direction);
    }

    private OnTimeLineChangedDataListener onTimeLineChangedDataListener;
    public void setOnTimeLineChangedDataListener(OnTimeLineChangedDataListener onTimeLineChangedDataListener) {
        this.onTimeLineChangedDataListener = onTimeLineChangedDataListener;
    }

    public interface OnTimeLineChangedDataListener {
        public void onDataChange(String time, int index);
    }

    @Override
    public void onScrollChanged(SquareTimeLineScrollView.ScrollType scrollType, int x) {
        // Acts only once the scroller has settled; x is the settled scroll X from the idle poll.
        if (!((timeXList != null) && haveData())||scrollType!= SquareTimeLineScrollView.ScrollType.IDLE ) {
            return;
        }

        for (int i = 0; i < timeXList.size(); i++) {
            int t_x = timeXList.get(i);
            // The first marker within two bar widths wins. With 6 px bars, a scroll X of 5705
            // snaps to a marker at 5715.
            if (Math.abs(x - t_x) <= border_blue_width*2) {//都触发对齐
                String time = timeList.get(i);
                // Re-centres the marker exactly, and the listener receives the marker's own time
                // string rather than the time at x.
                scrollTo(time);
                if (onTimeLineChangedDataListener != null) {
                    onTimeLineChangedDataListener.onDataChange(time, i);
                }
                break;
            }
        }
    }
}
