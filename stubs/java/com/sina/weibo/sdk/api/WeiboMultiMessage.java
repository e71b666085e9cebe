/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): a post of text, an
 * image and a media object.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    public void toBundle(Bundle extras) {
        if (textObject != null) {
            extras.putString("text", textObject.text);
        }
        if (imageObject != null) {
            imageObject.toBundle(extras, "image_");
        }
        if (mediaObject != null) {
            mediaObject.toBundle(extras, "media_");
        }
    }
}
