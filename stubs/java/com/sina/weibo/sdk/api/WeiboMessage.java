/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.WeiboMessage): a message of one object.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMessage {

    public BaseMediaObject mediaObject;

    public void toBundle(Bundle extras) {
        mediaObject.toBundle(extras, "media_");
    }
}
