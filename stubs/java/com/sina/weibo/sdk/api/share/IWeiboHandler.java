/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.IWeiboHandler): the receiver of
 * Weibo's answer.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse resp);
    }
}
