/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest).
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;

    @Override
    void toBundle(Bundle extras) {
        multiMessage.toBundle(extras);
    }
}
