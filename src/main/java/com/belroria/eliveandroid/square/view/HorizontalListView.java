/*
 * Holds one horizontal LinearLayout as the scroll view's single child and fills it with all of the
 * adapter's views at once, without recycling. Items are reached by their index in that row.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belroria.eliveandroid.square.adapter.HorizontalListViewAdapter;

/**
 * A row of the adapter's items that scrolls sideways; every item is made once when the adapter
 * is set.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(HorizontalListViewAdapter adapter) {
        // Clears the previous adapter's items, so that setting a new adapter does not append to
        // the old ones.
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }

    /** The item at the position, or null. */
    public View getChildView(int position) {
        return row.getChildAt(position);
    }

    /** Scrolls the item at the position into view. */
    public void setSelection(final int position) {
        // Posted so it runs after layout, when the child's left edge is known; the scroll stops at
        // the row's end if the item cannot reach the left side.
        post(new Runnable() {
            @Override
            public void run() {
                View child = row.getChildAt(position);
                if (child != null) {
                    smoothScrollTo(child.getLeft(), 0);
                }
            }
        });
    }
}
