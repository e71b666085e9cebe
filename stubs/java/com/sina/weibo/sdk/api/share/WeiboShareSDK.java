/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK). Weibo is a host
 * app: it counts as installed when the PackageManager knows its package, and a request is handed
 * to that package as an Intent whose extras hold the message's fields and the caller's package,
 * to which Weibo answers (the app's activity that filters the SDK's answer action). The answer is
 * read back from that Intent's extras.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class WeiboShareSDK {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                // Only checks that Weibo is installed here, while the SDK's registerApp also
                // registers the app key with Weibo.
                return isWeiboAppInstalled();
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                Bundle extras = new Bundle();
                extras.putString("appKey", appKey);
                extras.putString("callerPackage", context.getPackageName());
                extras.putString("transaction", request.transaction);
                request.toBundle(extras);
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).putExtras(extras);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(BaseResponse.EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(BaseResponse.EXTRA_ERR_CODE, 0);
                resp.errMsg = intent.getStringExtra(BaseResponse.EXTRA_ERR_MSG);
                handler.onResponse(resp);
                return true;
            }
        };
    }
}
