/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.ImageObject): an image, kept as bytes.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ImageObject extends BaseMediaObject {

    public byte[] imageData;

    public final void setImageObject(Bitmap bitmap) {
        imageData = bytes(bitmap);
    }

    @Override
    public void toBundle(Bundle extras, String prefix) {
        super.toBundle(extras, prefix);
        extras.putByteArray(prefix + "imageData", imageData);
    }
}
