/*
 * Second step of phone registration: it repeats the phone number together with the code the user
 * entered and reports 916 or 917 to a Handler.Callback, with the server's bbsinfo text as obj.
 */
package com.belroria.eliveandroid.login.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterStepSecondProtocol extends AbstractAsyncProtocol {

    public static final String TAG = RegisterStepSecondProtocol.class.getSimpleName();

    private String telphone;
    private String telcode;

    public static final int REGISTER_STEP_SECOND_SUCCESS = 916;
    public static final int REGISTER_STEP_SECOND_FAIL = 917;

    private Handler.Callback callback;

    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder("http://bbs.forum.example/bbsapinew/register.php");
        url.append("?type=phone");
        url.append("&step=2");
        url.append("&telphone="+telphone);
        // step=2 differs from step one by adding telcode and dropping keycode.
        url.append("&telcode="+ telcode);
        url.append("&datatype=json");
        MyLog.d(TAG, "response: " + url.toString());
        return url.toString();
    }

    public RegisterStepSecondProtocol(String telphone, String telcode, Handler.Callback callback) {
        this.telphone = telphone;
        this.telcode = telcode;
        this.callback = callback;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int code, Header[] headers, JSONObject jsonObject) {
        MyLog.d(TAG,"response:" + jsonObject);
        Message message = Message.obtain();
        // A missing errcode reads as -1 and is reported as 917.
        int errcode = jsonObject.optInt("errcode",-1);
        String msg = jsonObject.optString("bbsinfo","");
        if (errcode == 0){
            message.what =REGISTER_STEP_SECOND_SUCCESS;
        }else{
            message.what = REGISTER_STEP_SECOND_FAIL;
        }
        // obj is the bbsinfo text, or an empty string when it is absent, for both outcomes.
        message.obj = msg;
        // Invoked synchronously on the thread that delivers this callback; its return value is
        // unused.
        callback.handleMessage(message);
    }

    @Override
    public void onReqFail(int code, Header[] headers, String s, Throwable throwable) {
        MyLog.d(TAG,"response:" + s);
        Message message = Message.obtain();
        // This 917 carries no obj, so a handler that shows msg.obj must allow null.
        message.what =REGISTER_STEP_SECOND_FAIL;
        callback.handleMessage(message);
    }
    
}
