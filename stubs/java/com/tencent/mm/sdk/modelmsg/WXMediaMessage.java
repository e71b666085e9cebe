/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): a message with a
 * title, a description, a thumbnail and one media object (web page or image).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    /** A message's content; it puts its fields into the extras handed to WeChat. */
    public interface IMediaObject {
        void toBundle(Bundle extras);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public final void setThumbImage(Bitmap thumb) {
        if (thumb == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    void toBundle(Bundle extras) {
        extras.putString("title", title);
        extras.putString("description", description);
        extras.putByteArray("thumbData", thumbData);
        if (mediaObject != null) {
            mediaObject.toBundle(extras);
        }
    }
}
