/*
 * Fits the whole picture in the view, then hands all touch handling to a PhotoViewAttacher, which
 * registers itself as the view's touch listener. The scale and the tap listener both pass through
 * to it.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A full-screen picture that zooms and reports taps (see PhotoViewAttacher).
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    /**
     * The current zoom, read from the view's own scaleX.
     */
    public float getScale() {
        return attacher.getScale();
    }
}
