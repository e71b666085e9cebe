/*
 * Draws one dot per adapter page, centred in a row with centres four radii apart, the pager's
 * current item white and the rest half-transparent white. Redraws come from setViewPager and from
 * the scroll-changed callback on the pager's ViewTreeObserver, so no page listener is needed.
 */
package com.belroria.eliveandroid.view.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belroria.eliveandroid.utils.DensityUtil;

/**
 * A row of dots under a pager, one per page, the current one white. It follows the pager's
 * scrolling, so the pager's own page listener stays free for its owner.
 */
public class CircleIndicator extends View implements ViewTreeObserver.OnScrollChangedListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dip2px(context, 3);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != viewPager) {
            // Registered only when the pager changes, so setting the same pager again adds no
            // second callback.
            viewPager.getViewTreeObserver().addOnScrollChangedListener(this);
        }
        this.viewPager = viewPager;
        invalidate();
    }

    @Override
    public void onScrollChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float gap = radius * 4;
        // The x of the first centre: with width 200, radius 6 and three pages, the gap is 24 and
        // the dots sit at 76, 100 and 124.
        float x = (getWidth() - (count - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
