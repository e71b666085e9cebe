package com.belroria.eliveandroid.index.adapter;

import android.content.Context;

import com.belroria.eliveandroid.index.entity.LiveGetEntity;

import java.util.List;

/**
 * The hot tab's recommended lives, in the rows of the "more" list.
 */
public class HotRecommendAdapter extends IndexMoreAdapter {

    public HotRecommendAdapter(Context context, List<LiveGetEntity> list) {
        super(context, list);
    }
}
