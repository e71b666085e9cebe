/*
 * Performs the phone-number login. The request body is a JSON object built from the typed
 * credentials, and the reply is turned into a message for the caller's Handler. On success the
 * parsed account is stored as the current user in Deeper's mUser before the handler is told, so
 * anything the handler opens can already read it. what is 200 for success and 201 for every
 * failure.
 */
package com.belroria.eliveandroid.login.protocol;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.entity.User;
import com.belroria.eliveandroid.login.entity.UserEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class LoginProtocol extends AbstractAsyncProtocol {


    private String mobile;
    private String pwd;
    private Handler handler;
    private static final String TAG = LoginProtocol.class.getSimpleName();

    public LoginProtocol(String mobile, String pwd, Handler handler) {
        this.mobile = mobile;
        this.pwd = pwd;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "https://login.app.example/cc_login";
    }


    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity en = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pwd",pwd);
            jsonObject.put("mobile",mobile);
            // username carries the mobile number too; deviceName and token go as empty strings.
            jsonObject.put("username", mobile);
            jsonObject.put("deviceName","");
            jsonObject.put("token","");
            // getBytes() without a charset uses the platform default, which is UTF-8 on Android.
            en = new ByteArrayEntity(jsonObject.toString().getBytes());
        }catch (Exception e){
            MyLog.printStackTrace(e);
        }

        return en;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int code, Header[] headers, JSONObject jsonObject) {
        super.onReqSuccess(code, headers, jsonObject);
        MyLog.d(TAG, "response: " + jsonObject);
        // optInt returns 0 when result is absent or not numeric, so such a reply takes the success
        // branch.
        int resultCode = jsonObject.optInt("result");
        Message message = Message.obtain();
        if(resultCode== 0){
            UserEntity user = JSON.parseObject(jsonObject.toString(),UserEntity.class);
            User userModel = new User(user);
            userModel.setMobile(mobile);
            Deeper.getInstance().mUser.setUser(userModel);
            message.obj = user;
            message.what = 200;
        }else{
            message.obj = jsonObject.optString("msg");
            message.what = 201;
        }
        // Called directly, so the handler runs synchronously on whichever thread delivers this
        // callback rather than through its message queue.
        handler.handleMessage(message);
    }

    @Override
    public void onReqFail(int code, Header[] headers, String s, Throwable throwable) {
        super.onReqFail(code, headers, s, throwable);
        MyLog.d(TAG, "onReqFail: " + throwable);
        Message message = Message.obtain();
        message.what = 201;
        // obj stays null here, unlike the 201 from onReqSuccess, which carries the msg string.
        handler.handleMessage(message);
    }
}
