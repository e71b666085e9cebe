/*
 * Sends the edited user profile to the server and reports SUCCESS or FAIL through a Handler. The
 * constructor copies the profile fields from a UserInfoEntity up front, so later reassignments on
 * that entity don't change the request. getHttpEntity turns the fields into a JSON body, and
 * onReqSuccess reads only the result field.
 */
package com.belroria.eliveandroid.myself.procotol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ProfileProtocol extends AbstractAsyncProtocol {

    private static final String TAG = ProfileProtocol.class.getSimpleName();
    private String userid;
    private int type;
    /**
     * SUCCESS is 0, the same value the server's result field holds on success.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private String sex;
    private String birth;
    private String qq;
    private String wx;
    private String nick;
    private String prov;
    private String city;
    private String sign;


    private Handler mHandler;

    /**
     * userEntity and its sex field must be non-null. A sex equal to the male label maps to M, and
     * every other value, including an empty string, maps to F.
     */
    public ProfileProtocol(String userid,int type, UserInfoEntity userEntity, Handler handler) {
        this.userid = userid;
        this.type = type;
        this.birth = userEntity.birth;
        if(userEntity.sex.equals("男")){
            this.sex = "M";
        }else {
            sex = "F";
        }
        this.qq = userEntity.qq;
        this.wx = userEntity.wx;
        this.nick = userEntity.nick;
        this.prov = userEntity.prov;
        this.city = userEntity.city;
        this.sign = userEntity.sign;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://i.service.example/plaza_EditUserInfo";
    }

    @Override
    public HttpEntity getHttpEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("birth", birth);
            jsonObject.put("token", "token");

            jsonObject.put("sex", sex);
            jsonObject.put("qq", qq);
            jsonObject.put("wx", wx);
            jsonObject.put("nick", nick);
            jsonObject.put("prov", prov);
            jsonObject.put("city", city);
            jsonObject.put("sign", sign);

            ByteArrayEntity entity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, jsonObject.toString());
            return entity;
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return null;
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "success: "+response);
        Message message = Message.obtain();
        // arg1 echoes the constructor's type so the receiver can tell which edit finished; type
        // itself is never sent to the server.
        message.arg1 = type;
        // Any non-zero result, not only 1, is reported as FAIL.
        if(response.optInt("result")==0){
            message.what = SUCCESS;
        }else{
            message.what = FAIL;
        }
        mHandler.sendMessage(message);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        // On a transport failure arg1 keeps its default, so type is not echoed here.
        Message message = Message.obtain();
        message.what = FAIL;
        mHandler.sendMessage(message);

    }
}
