/*
 * Each loadImage call tags the view with its path, decodes the file on Deeper.exec and posts the
 * bitmap back to the main looper. There the bitmap is shown only if the view's tag still holds
 * that path. decode samples by powers of two against the width read at the time of the call.
 */
package com.belroria.eliveandroid.square.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belroria.eliveandroid.Deeper;

/**
 * Loads picture files from the phone into image views, decoded off the main thread and scaled
 * down to about the view's width (the screen's while the view has no size yet). A view that was
 * given another path meanwhile keeps the newer one.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Created lazily, once; synchronized so that two threads cannot both create it.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        final int width = imageView.getWidth() > 0 ? imageView.getWidth()
                : imageView.getResources().getDisplayMetrics().widthPixels;
        Deeper.exec.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode leaves the view unchanged, and a stale result is dropped
                        // because a later call retagged the view.
                        if (bitmap != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Only the width counts. For a file 4000 px wide and a width of 1080, 2000 ≥ 1080 gives a
        // sample of 2, then 1000 < 1080 stops the loop, so the picture decodes about 2000 px wide.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
