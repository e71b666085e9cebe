/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.BaseMediaObject): the fields a shared
 * object has in common, with its thumbnail kept as bytes.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    public final void setThumbImage(Bitmap thumb) {
        thumbData = bytes(thumb);
    }

    static byte[] bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** Puts the fields into the extras handed to Weibo, each key after the prefix. */
    public void toBundle(Bundle extras, String prefix) {
        extras.putString(prefix + "identify", identify);
        extras.putString(prefix + "title", title);
        extras.putString(prefix + "description", description);
        extras.putString(prefix + "actionUrl", actionUrl);
        extras.putByteArray(prefix + "thumbData", thumbData);
    }
}
