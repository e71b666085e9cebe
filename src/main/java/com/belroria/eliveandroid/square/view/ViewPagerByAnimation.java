/*
 * Adds nothing to ViewPager; the two constructors let it be built in code or from a layout.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The map gallery's pager; its pages move by the page transformer the gallery gives it.
 */
public class ViewPagerByAnimation extends ViewPager {

    public ViewPagerByAnimation(Context context) {
        super(context);
    }

    public ViewPagerByAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
