/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent). QQ is a host app: it counts as
 * installed when the PackageManager knows its package; a share is handed to that package as an
 * Intent whose extras hold the share's fields, started for a result with the request code the
 * app's screens check (10103). QQ's answer comes back in onActivityResult and is read here.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "未安装QQ", null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appId", appId);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /** QQ's answer: RESULT_OK with the reply's extras, RESULT_CANCELED, or an error code. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, data == null ? null : data.getStringExtra("errorMessage"), null));
        }
        return true;
    }
}
