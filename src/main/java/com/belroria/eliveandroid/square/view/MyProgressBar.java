/*
 * A ProgressBar that can size itself to the pixel dimensions of the loading drawable and centre
 * itself in its parent. Callers construct it as usual and then call init with the type constant
 * that matches the parent layout class.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belroria.eliveandroid.R;

public class MyProgressBar extends ProgressBar {
    public final static int TYPE_LINEARLAYOUT_LAYOUTPARAMS = 1;
    public final static int TYPE_FRAMELAYOUT_LAYOUTPARAMS = 2;

    public MyProgressBar(Context context) {
        super(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Pass the constant matching the parent, because the LayoutParams class must fit the parent
     * ViewGroup. Any other type value decodes the bitmap but leaves the layout params unchanged.
     */
    public void init(int type){
        //按加载图片的尺寸设置progressbar的布局参数
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loading_new);
        // decodeResource scales the bitmap for screen density, so these sizes are device pixels
        // rather than the image file's own dimensions.
        int h = bm.getHeight();
        int w = bm.getWidth();
        switch (type){
            case TYPE_LINEARLAYOUT_LAYOUTPARAMS:
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
                // Setting both gravity flags centres the bar on both axes within the parent.
                llp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                this.setLayoutParams(llp);
                break;
            case TYPE_FRAMELAYOUT_LAYOUTPARAMS:
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                this.setLayoutParams(params);
                break;
            default:
                break;
        }
    }
}
