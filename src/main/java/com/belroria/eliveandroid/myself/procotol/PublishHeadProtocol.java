/*
 * Uploads a file for a user as a multipart POST to a caller-supplied URL and posts the outcome to
 * a Handler. Unlike the other protocols, it overrides execute to build its own AsyncHttpClient, so
 * replies go through responseHandler instead of the base class callbacks. getParams assembles the
 * form fields. A reply with result 0 gives SUCCESS with the head value in obj; anything else gives
 * FAIL.
 */
package com.belroria.eliveandroid.myself.procotol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MD5Util;
import com.belroria.eliveandroid.utils.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class PublishHeadProtocol extends AbstractAsyncProtocol {
    private static final String TAG = PublishHeadProtocol.class.getSimpleName();
    public static final int SUCCESS = 0;
    public static final int FAIL = 7;
    private String userid;
    private Handler mHandler;
    private String uploadUrl;


    private File file;
    public PublishHeadProtocol(String userid, String uploadUrl, File file, Handler handler) {
        this.userid = userid;
        this.uploadUrl = uploadUrl;
        this.file = file;
        this.mHandler = handler;
    }
    @Override
    public String getUrl() {
        return uploadUrl;
    }

    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            MyLog.d(TAG, "success: " + response);
            Message message = Message.obtain();
            if (response.optInt("result") == 0) {
                message.obj = response.optString("head");
                message.what = SUCCESS;
            } else {
                message.what = FAIL;
            }
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            Message message = Message.obtain();
            message.what = FAIL;
            mHandler.sendMessage(message);
        }


        @Override
        public void onFinish() {
            super.onFinish();
        }

    };

    /**
     * With a null file, only userid and token are sent. If the file can't be read, the exception
     * is printed and the params go out with whatever was put before the failure, so the upload is
     * still sent.
     */
    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("token", "token");
        if (file != null) {
            try {
                params.put("file", file);
                // The file's MD5 travels in the same form under file.md5.
                params.put("file.md5", MD5Util.getFileMD5String(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Each execute creates a fresh client with a 10-second timeout and posts with the app-wide
        // Deeper.context.
        httpClient.setTimeout(10000);
        httpClient.post(Deeper.context, getUrl(), getParams(), responseHandler);
    }
}
