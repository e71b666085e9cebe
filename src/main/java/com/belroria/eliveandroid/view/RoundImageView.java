/*
 * Clips the canvas to a circle of half the shorter side, centred in the view, before ImageView
 * draws; a 100 by 80 view gets radius 40 at (50, 40).
 */
package com.belroria.eliveandroid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture in a circle (head pictures).
 */
public class RoundImageView extends ImageView {

    private final Path path = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The one path is reset and reused on every draw instead of being allocated.
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
