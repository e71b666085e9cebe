/*
 * Folds and unfolds a header by changing its layout height. onInterceptTouchEvent decides, after a
 * move past touch slop, whether to take the gesture; onTouchEvent then adds each move's distance
 * to shown, clamped between 0 and the full height. The header and its full height are read lazily,
 * on the first touch after layout.
 */
package com.belroria.eliveandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.belroria.eliveandroid.R;

/**
 * A header (child sticky_header) over a content area: a drag upwards first folds the header away;
 * a drag downwards unfolds it again once the listener gives the touch up (its list is at the top).
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent event);
    }

    private OnGiveUpTouchEventListener listener;
    private View header;
    private int headerHeight = -1;
    private int shown;
    private float lastY;

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (header == null) {
            header = findViewById(R.id.sticky_header);
        }
        // Read only once, because later heights are set by this class and would no longer be the
        // full height.
        if (headerHeight < 0 && header != null && header.getHeight() > 0) {
            headerHeight = shown = header.getHeight();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && headerHeight > 0) {
            float dy = ev.getY() - lastY;
            if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                // Upward drags are taken while any header shows; downward ones only while it is
                // partly folded and the listener gives the touch up.
                return dy < 0 ? shown > 0 : shown < headerHeight && listener != null && listener.giveUpTouchEvent(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && headerHeight > 0) {
            // With a full height of 300 and shown at 300, a 50 px upward move gives 250; moves
            // past either end stop at 0 or 300.
            shown = Math.max(0, Math.min(headerHeight, shown + (int) (event.getY() - lastY)));
            header.getLayoutParams().height = shown;
            header.requestLayout();
        }
        lastY = event.getY();
        return true;
    }
}
