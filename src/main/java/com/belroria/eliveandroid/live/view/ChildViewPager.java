/*
 * Before handling each touch event it asks its parent not to intercept, so the swipe pages this
 * pager.
 */
package com.belroria.eliveandroid.live.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager inside another pager: it keeps the swipes that start on it, so the outer pager does not
 * turn its page meanwhile.
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The parent clears this request at the start of each new gesture, so it is sent again on
		// every event rather than once.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
