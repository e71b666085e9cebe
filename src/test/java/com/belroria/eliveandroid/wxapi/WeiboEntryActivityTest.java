/*
 * Sends WeiboEntryActivity the intent that the Weibo SDK delivers back to the app, and checks that
 * each error code closes the screen with its own toast.
 */
package com.belroria.eliveandroid.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboEntryActivityTest {

    @Test
    public void eachWeiboAnswerClosesTheScreenWithItsText() {
        Application app = RuntimeEnvironment.getApplication();
        String[] texts = {"分享成功", "分享已取消", "分享失败：Error Message: 无权限"};
        // Codes 0, 1 and 2 pick the expected text by index; only the third text carries the error
        // message.
        for (int code = 0; code < texts.length; code++) {
            // Weibo answers the app's package with the SDK's action
            Intent answer = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                    .setPackage(app.getPackageName())
                    .putExtra(BaseResponse.EXTRA_ERR_CODE, code).putExtra(BaseResponse.EXTRA_ERR_MSG, "无权限");
            // Resolving through the package manager checks that the manifest routes the SDK action
            // to WeiboEntryActivity.
            String target = app.getPackageManager().resolveActivity(answer, 0).activityInfo.name;
            assertEquals(WeiboEntryActivity.class.getName(), target);
            Activity entry = Robolectric.buildActivity(WeiboEntryActivity.class, answer).setup().get();
            // Each answer finishes the screen already during setup.
            assertTrue(entry.isFinishing());
            assertEquals(texts[code], ShadowToast.getTextOfLatestToast());
        }
    }
}
