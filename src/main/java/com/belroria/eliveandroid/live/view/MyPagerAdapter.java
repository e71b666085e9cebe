/*
 * Overrides nothing, so the pages behave exactly as ImageInfoPagerAdapter makes them from this
 * list.
 */
package com.belroria.eliveandroid.live.view;

import android.view.View;

import com.belroria.eliveandroid.square.adapter.ImageInfoPagerAdapter;

import java.util.List;

/**
 * Shows the given views as the pages, in their order.
 */
public class MyPagerAdapter extends ImageInfoPagerAdapter {

	public MyPagerAdapter(List<View> views) {
		super(views);
	}
}
