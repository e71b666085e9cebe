/*
 * Pages exactly as ImageInfoPagerAdapter does; of its arguments, only the list of views is passed
 * on.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * One page per given view (the live strip's pages of three).
 */
public class PagerAdapter extends ImageInfoPagerAdapter {

    public PagerAdapter(Context context, List<View> views) {
        super(views);
    }
}
