/*
 * Wraps ViewPager's two touch entry points so that the IllegalArgumentException is caught and the
 * event is reported as not handled.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of zoomable pictures. A pinch that starts or ends on a page can hand the pager a
 * pointer it never saw, which ViewPager rejects with IllegalArgumentException: that touch is
 * dropped instead.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps one listener only: each call replaces the previous one through
     * setOnPageChangeListener.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // false reports this event as not handled, and the next event is dispatched as usual.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
