/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest).
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    @Override
    void toBundle(Bundle extras) {
        message.toBundle(extras);
    }
}
