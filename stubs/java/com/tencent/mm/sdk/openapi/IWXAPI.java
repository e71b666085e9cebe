/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi.IWXAPI): only the members the app
 * calls. Made by WXAPIFactory; it hands messages to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
