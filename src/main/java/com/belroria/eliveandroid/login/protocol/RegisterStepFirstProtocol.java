/*
 * First step of phone registration: it carries the phone number in the query string and reports
 * the outcome to a Handler.Callback as 913 or 914. Any bbsinfo text from the server rides along in
 * obj on both outcomes.
 */
package com.belroria.eliveandroid.login.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterStepFirstProtocol extends AbstractAsyncProtocol {

    public static final String TAG = RegisterStepFirstProtocol.class.getSimpleName();

    private String telphone;

    public static final int REGISTER_STEP_FIRST_SUCCESS = 913;
    public static final int REGISTER_STEP_FIRST_FAIL = 914;

    private Handler.Callback callback;

    @Override
    public String getUrl() {
        // All three steps share this endpoint and differ in the step parameter; this one sends
        // only the phone number and keycode.
        StringBuilder url = new StringBuilder("http://bbs.forum.example/bbsapinew/register.php");
        url.append("?type=phone");
        url.append("&step=1");
        url.append("&telphone="+telphone);
        url.append("&keycode=YOUR_KEYCODE");
        url.append("&datatype=json");
        MyLog.d(TAG, "response: " + url.toString());
        return url.toString();
    }

    public RegisterStepFirstProtocol(String telphone,Handler.Callback callback) {
        this.telphone = telphone;
        this.callback = callback;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int code, Header[] headers, JSONObject jsonObject) {
        super.onReqSuccess(code, headers, jsonObject);
        MyLog.d(TAG,"response:" + jsonObject);
        Message message = Message.obtain();
        // The default of -1 makes a reply without errcode a failure; only an explicit 0 succeeds.
        int errcode = jsonObject.optInt("errcode",-1);
        String msg = jsonObject.optString("bbsinfo","");
        if (errcode == 0){
            message.what =REGISTER_STEP_FIRST_SUCCESS;
        }else{
            message.what = REGISTER_STEP_FIRST_FAIL;
        }
        message.obj = msg;
        // The callback's boolean return value is ignored.
        callback.handleMessage(message);
    }

    @Override
    public void onReqFail(int code, Header[] headers, String s, Throwable throwable) {
        MyLog.d(TAG,"response:" + s);
        Message message = Message.obtain();
        // Transport failures send 914 with obj left null, so receivers cannot rely on a message
        // string.
        message.what =REGISTER_STEP_FIRST_FAIL;
        callback.handleMessage(message);
    }
    
}
