/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.IWeiboShareAPI): only the
 * members the app calls. Made by WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean registerApp();

    boolean sendRequest(BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
