/*
 * Configures Universal Image Loader's CircleBitmapDisplayer with a fixed white stroke color,
 * leaving only the stroke width to the caller.
 */
package com.belroria.eliveandroid.view;

import android.graphics.Color;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows a loaded picture in a circle, with a white ring of the given width.
 */
public class RoundDisplayer extends CircleBitmapDisplayer {

    public RoundDisplayer(int strokeWidth) {
        super(Color.WHITE, strokeWidth);
    }
}
