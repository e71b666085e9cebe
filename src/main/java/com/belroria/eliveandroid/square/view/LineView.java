/*
 * Draws one item's slice of a connecting polyline for a row of items, reading its position and the
 * whole row's direction array from view tags. Each view draws a left half, from its left edge to
 * its centre, shaped by the previous item's direction. It then draws a right half, from the centre
 * to its right edge, shaped by its own direction. The last item leaves out the right half. The
 * tags must be set before the view draws.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.MyLog;

/**
 * 用于显示方向切换轨迹
 */
public class LineView extends View {

    public static final String TAG = "LineView";
    private Paint paint;
    private Path path;

    public LineView(Context context) {
        super(context);
        initView();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LineView(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Paint and Path are created once and reused by every onDraw call; the path is reset on each
     * draw.
     */
    private void initView() {
        paint = new Paint();
        path = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        MyLog.d(TAG,"width:"+w+",height:"+h+",oldWith:"+oldw+",oldHeight:"+oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);//设置空心
        // The stroke is 2dp converted to pixels using the application-wide context.
        paint.setStrokeWidth(DensityUtil.dip2px(Deeper.context,2));
        //展示的view所在的位置
        Object positionTag = getTag(R.id.tag_line_item_position);
        Object transTypeLeftArrTag = getTag();
        // Nothing is drawn unless the position tag is a non-negative Integer and the default tag
        // is an int array.
        if(positionTag != null && positionTag instanceof Integer  && ((Integer)positionTag >=0) &&transTypeLeftArrTag != null && transTypeLeftArrTag instanceof int[]){
            int position = (int)positionTag;
            int[] transTypeLeftArr = (int[])transTypeLeftArrTag;
            // A position outside the array also draws nothing, and this covers an empty array.
            if(transTypeLeftArr.length >0 && (position >=0 && position < transTypeLeftArr.length)){
                int prePageTranslationType = -1;
                int currPageTranslationType = transTypeLeftArr[position];
                path.reset();
                // Position 0 has no predecessor, so the path starts at the centre and only the
                // right half is drawn.
                int prePosition = position -1;
                if(transTypeLeftArr.length >0 && (prePosition >= 0 && prePosition <transTypeLeftArr.length)){
                    prePageTranslationType = transTypeLeftArr[prePosition];
                    switch (prePageTranslationType) {
                        case 1:
                            // Types 1 to 3 start the left half at one quarter, one half and three
                            // quarters of the height, and all three meet at the centre. With
                            // height 100 that is y=25, 50 or 75, joining at (width/2, 50).
                            // height/4 uses integer division, so a height of 102 still gives 25.
                            path.moveTo(0 * width, height / 4 * 1);
                            path.lineTo(0.5f * width, height * 0.5f);
                            break;
                        case 2:
                            path.moveTo(0 * width, height*0.5f);
                            path.lineTo(0.5f * width, height * 0.5f);
                            break;
                        case 3:
                            path.moveTo(0 * width, height / 4 * 3);
                            path.lineTo(0.5f * width, height * 0.5f);
                            break;
                        default:
                            break;
                    }
                }else{
                    path.moveTo(0.5f * width, height * 0.5f);
                }
                Object isLastItem = getTag(R.id.tag_is_last_translation_item);
                // The right half is drawn unless the last-item tag is exactly Boolean true. A
                // missing or non-Boolean tag counts as not last.
                if(isLastItem == null || !(isLastItem instanceof Boolean) || !((Boolean)isLastItem)) {
                    switch (currPageTranslationType) {
                        case 1:
                            // Types 1 to 3 end the right half at three quarters, one half and one
                            // quarter of the height, mirroring the left-half start points. Other
                            // values add no segment.
                            path.lineTo(width, height / 4 * 3);
                            break;
                        case 2:
                            path.lineTo(width, height * 0.5f);
                            break;
                        case 3:
                            path.lineTo(width, height / 4 * 1);
                            break;
                        default:
                            break;
                    }
                }
                canvas.drawPath(path, paint);
                MyLog.d(TAG,"prePosition:"+prePosition+",currPosition:"+position+",Left:"+prePageTranslationType+",Right:"+currPageTranslationType);

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MyLog.d(TAG, "onTouchEvent:" + event.getAction());
        float x = event.getX();  //(getX(),getY()是获取点相对于控件的坐标;(getRawX(),getRawY())是获取点相对于屏幕的坐标

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下
                break;

            case MotionEvent.ACTION_MOVE:// 移动
                break;

            case MotionEvent.ACTION_UP:// 提起
                break;

        }

        // Returning false leaves the touch unconsumed, so this view never handles gestures itself.
        return false;
    }

}
