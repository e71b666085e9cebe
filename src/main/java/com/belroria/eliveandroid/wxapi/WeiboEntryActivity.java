/*
 * Receives the result of a Weibo share and reports it to the user. onCreate builds its own Weibo
 * API handle and hands the launching intent to handleWeiboResponse, and onNewIntent does the same
 * for intents delivered to a running instance. The SDK then calls onResponse, which closes the
 * activity and shows a toast for the result code.
 */
package com.belroria.eliveandroid.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.R;

/**
 * 微博客户端回调activity
 * 该类继承BaseActivityMonitorService，用onResponse()接收微博分享的返回结果
 */
public class WeiboEntryActivity extends BaseActivityMonitorService implements IWeiboHandler.Response {

    private static final String TAG = WeiboEntryActivity.class.getSimpleName();
    private IWeiboShareAPI mWeiboShareAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This handle is separate from SNSManager's cached one and is built with this activity.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Depends on mWeiboShareAPI having been set in onCreate.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 收到微博的响应，关闭页面并提示分享结果
     *
     * @param resp 微博的响应
     * @see {@link IWeiboShareAPI#handleWeiboResponse}
     */
    @Override
    public void onResponse(BaseResponse resp) {
        // finish only schedules the close, so the toasts below still run with this activity as
        // their context.
        finish();
        // Codes 0, 1 and 2 map to success, cancel and error; any other code closes the page
        // without a toast.
        switch (resp.errCode) {
            case 0:
                Toast.makeText(this, getString(R.string.errcode_success), Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, getString(R.string.errcode_cancel), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.errcode_error) + "Error Message: " + resp.errMsg,Toast.LENGTH_LONG).show();
                break;
        }
    }
}
