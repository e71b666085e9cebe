/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX): the request that
 * sends a message to a chat (session) or to Moments (timeline).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;

        /** The request's fields, as the extras handed to WeChat. */
        public Bundle toBundle() {
            Bundle extras = new Bundle();
            extras.putString("transaction", transaction);
            extras.putInt("scene", scene);
            message.toBundle(extras);
            return extras;
        }
    }
}
