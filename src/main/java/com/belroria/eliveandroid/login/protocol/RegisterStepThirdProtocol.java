/*
 * Final step of phone registration. The URL repeats the phone number and code from the earlier
 * steps, getParams adds the chosen username, password and email, and the reply becomes a 919 or
 * 918 message for a Handler.Callback.
 */
package com.belroria.eliveandroid.login.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterStepThirdProtocol extends AbstractAsyncProtocol {
    
    private String email;
    private String username;
    private String password;

    public static final String TAG = RegisterStepThirdProtocol.class.getSimpleName();

    private String telphone;
    private String telcode;

    public static final int REGISTER_STEP_THIRD_SUCCESS = 919;
    /**
     * Success is 919 and failure 918 here, the reverse of the earlier steps, where the success
     * code is the lower one (913/914, 916/917).
     */
    public static final int REGISTER_STEP_THIRD_FAIL = 918;

    private Handler.Callback callback;

    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder("https://bbs.forum.example/bbsapinew/register.php");
        url.append("?type=phone");
        url.append("&step=3");
        url.append("&telphone="+telphone);
        url.append("&telcode="+ telcode);
        url.append("&datatype=json");

        return url.toString();
    }

    @Override
    public RequestParams getParams() {
        // The typed values go as parameters, which the client URL-encodes into the query.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("email", email);
        return params;
    }

    /**
     * Parameter order is telphone, telcode, username, password, email, callback. The earlier
     * steps' values must be passed again because this object keeps no link to those protocols.
     */
    public RegisterStepThirdProtocol(String telphone, String telcode, String username, String password,String email, Handler.Callback callback) {
        this.telphone = telphone;
        this.telcode = telcode;
        this.callback = callback;
        this.username = username;
        this.password = password;
        this.email =email;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int code, Header[] headers, JSONObject jsonObject) {
        MyLog.d(TAG,"response:" + jsonObject);
        Message message = Message.obtain();
        // Only errcode 0 counts as success; an absent or any other value gives 918, with bbsinfo
        // (or an empty string) as obj.
        int errcode = jsonObject.optInt("errcode",-1);
        String msg = jsonObject.optString("bbsinfo","");
        if (errcode == 0){
            message.what =REGISTER_STEP_THIRD_SUCCESS;
        }else{
            message.what = REGISTER_STEP_THIRD_FAIL;
        }
        message.obj = msg;
        callback.handleMessage(message);
    }

    @Override
    public void onReqFail(int code, Header[] headers, String s, Throwable throwable) {
        MyLog.d(TAG,"response:" + s);
        Message message = Message.obtain();
        // A failure with no server reply leaves obj null.
        message.what =REGISTER_STEP_THIRD_FAIL;
        callback.handleMessage(message);
    }

}
