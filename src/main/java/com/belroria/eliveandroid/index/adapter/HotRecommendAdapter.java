/*
 * Reuses IndexMoreAdapter to draw each row and only adds a click listener, so the list it gets
 * must hold LiveGetEntity items.
 */
package com.belroria.eliveandroid.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.eliveandroid.index.entity.LiveGetEntity;
import com.belroria.eliveandroid.live.activity.PersonalLiveActivity;

import java.util.List;

/**
 * The hot tab's recommended lives, in the rows of the "more" list; a tap on a row opens its live,
 * as the "more" list does.
 */
public class HotRecommendAdapter extends IndexMoreAdapter {

    public HotRecommendAdapter(Context context, List<LiveGetEntity> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The listener is set again on every call, so a recycled row always opens the item at its
        // current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PersonalLiveActivity.class);
                // LiveGetEntity is Serializable, so the whole item travels as the entity extra;
                // any other item type fails this cast.
                intent.putExtra("entity", (LiveGetEntity) getItem(position));
                v.getContext().startActivity(intent);
            }
        });
        return row;
    }
}
