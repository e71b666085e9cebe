/*
 * Tracks the finger from its down point and, while the view sits at scroll position 0, moves its
 * first child by half the finger's travel. A release past trigger sets refreshing, holds the child
 * at trigger and calls refresh; a shorter release snaps the child back. While refreshing, touches
 * go straight to ScrollView until stopRefresh clears the flag.
 */
package com.belroria.eliveandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.belroria.eliveandroid.utils.DensityUtil;

/**
 * A scroll view that refreshes when pulled down from its top: its content follows the finger, and
 * a pull past 60 dp calls the listener and stays pulled until stopRefresh.
 */
public class PullScrollView extends ScrollView {

    public interface onRefreshListener {
        void refresh();
    }

    private onRefreshListener listener;
    private final int trigger;
    private float startY;
    private boolean refreshing;

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trigger = DensityUtil.dip2px(context, 60);
    }

    public void setOnRefreshListener(onRefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        pull(0);
    }

    private void pull(float y) {
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(y);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here rather than in onTouchEvent, because a child that takes the down event
            // keeps it from reaching onTouchEvent.
            startY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Half the finger's travel, so a 200 px drag moves the content 100 px and a release needs
        // twice trigger of finger travel.
        float pulled = (ev.getY() - startY) / 2;
        if (listener != null && !refreshing && getScrollY() == 0) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE && pulled > 0) {
                pull(pulled);
                return true;
            }
            if (ev.getAction() == MotionEvent.ACTION_UP && pulled >= trigger) {
                refreshing = true;
                pull(trigger);
                listener.refresh();
                return true;
            }
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                pull(0);
            }
        }
        return super.onTouchEvent(ev);
    }
}
