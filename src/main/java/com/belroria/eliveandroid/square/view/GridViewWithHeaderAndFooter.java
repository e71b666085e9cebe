/*
 * Adds nothing to the cube library's grid; with only the AttributeSet constructor, it can be built
 * only from a layout file.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The travel grid: the cube library's grid with a header, which its load-more container expects.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
