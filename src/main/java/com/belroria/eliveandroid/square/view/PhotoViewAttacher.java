/*
 * Owns the ImageView's touch listener and feeds every event to a pinch detector and to a
 * tap-and-drag detector. Zoom is kept as the view's own scaleX and scaleY, with the pivot at the
 * gesture's focus, and panning is kept as its translation. Every zoom passes through zoomTo, which
 * clamps it.
 */
package com.belroria.eliveandroid.square.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The gestures of a PhotoView: pinch or double tap zooms (1x to 3x) around the fingers, a drag
 * moves the zoomed picture, a single tap is reported with its place as fractions of the view.
 * While zoomed the view keeps the touches from a pager around it.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView view;
    private final GestureDetector taps;
    private final ScaleGestureDetector pinch;
    private OnPhotoTapListener onPhotoTap;

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        view.setOnTouchListener(this);
        taps = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTap != null) {
                    // Reported as fractions of the view: a tap at (250, 600) on a 1000 by 1200
                    // view reports (0.25, 0.5).
                    onPhotoTap.onPhotoTap(view, e.getX() / view.getWidth(), e.getY() / view.getHeight());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom returns to 1x, and 1x goes to MID_SCALE around the tapped
                // point.
                zoomTo(getScale() > 1f ? 1f : MID_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Room to pan grows with the zoom: a 1000 px wide view at 2x may shift up to ±1000
                // px, and at 1x not at all.
                float maxX = view.getWidth() * (getScale() - 1f);
                float maxY = view.getHeight() * (getScale() - 1f);
                // dx and dy are the finger's travel since the last event with the sign reversed,
                // hence the subtraction.
                view.setTranslationX(Math.max(-maxX, Math.min(maxX, view.getTranslationX() - dx)));
                view.setTranslationY(Math.max(-maxY, Math.min(maxY, view.getTranslationY() - dy)));
                return true;
            }
        });
        pinch = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies into the current zoom, so a pinch builds up over many events; zoomTo
                // clamps the product.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTap = listener;
    }

    public float getScale() {
        return view.getScaleX();
    }

    private void zoomTo(float scale, float x, float y) {
        // Kept between 1x and MAX_SCALE, so a pinch toward 4x stops at 3x.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        view.setPivotX(x);
        view.setPivotY(y);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Back at 1x, any pan is cleared, since there is no room left to move.
        if (scale == 1f) {
            view.setTranslationX(0);
            view.setTranslationY(0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            // While the picture is zoomed or two fingers are down, the parent, such as the
            // gallery's pager, may not take the touch, so drags pan the picture instead of turning
            // the page.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        pinch.onTouchEvent(event);
        taps.onTouchEvent(event);
        return true;
    }
}
