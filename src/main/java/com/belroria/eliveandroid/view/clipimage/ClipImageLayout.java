/*
 * Holds one full-size decoded bitmap from setSrc, shown in a child ImageView that fills the
 * layout; clip cuts its centred square from the original pixels, not from what is on screen.
 */
package com.belroria.eliveandroid.view.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Shows a picture whole; clip() gives its middle square, the part a head keeps.
 */
public class ClipImageLayout extends RelativeLayout {

    private final ImageView image;
    private Bitmap bitmap;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSrc(String path) {
        // decodeFile gives null for an unreadable file, and clip then returns null.
        bitmap = BitmapFactory.decodeFile(path);
        image.setImageBitmap(bitmap);
    }

    /** The middle square of the picture, or null when it could not be read. */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 400 by 300 picture gives a side of 300, taken from x 50, y 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
