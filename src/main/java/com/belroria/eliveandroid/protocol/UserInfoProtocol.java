/*
 * Sends a paged request for one user's profile data as a JSON POST body and reports the outcome to
 * a Handler.Callback as a Message. The constructor stores the query values and the callback, and
 * getHttpEntity serialises them when the base class runs the request. onReqSuccess or onReqFail
 * then turns the reply into what 200 carrying a UserInfoEntity, or what 201 for any failure.
 * destory drops the callback so that later replies are discarded.
 */
package com.belroria.eliveandroid.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 用户信息页面接口
 */
public class UserInfoProtocol extends AbstractAsyncProtocol {

    private String maxid; //查询：>maxid(maxid==0为第一页)
    private String userid; //查询用户id
    private String uid; //当前用户id
    private int limit;   //每次请求size

    private static final String TAG = UserInfoProtocol.class.getSimpleName();

    /**
     * uid is the viewer and userid is the profile being viewed; onReqSuccess compares the two.
     */
    public UserInfoProtocol(String userid, String uid, String maxid, int limit, Handler.Callback callback) {
        super();
        this.userid = userid;
        this.uid = uid;
        this.limit = limit;
        this.maxid = maxid;
        mCallback = callback;
    }

    private Handler.Callback mCallback;

    @Override
    public String getUrl() {
        return "http://i.auto.belroria.com/plaza_userinfo";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("uid", uid);
            jsonObject.put("limit", limit);
            // The paging value goes under one of two keys: a maxid of "0" is sent as "maxid":"0"
            // for the first page, while any other value, e.g. "57", is sent as "minid":"57".
            if (!"0".equals(maxid))
                jsonObject.put("minid", maxid);
            else
                jsonObject.put("maxid", maxid);
            // If building the JSON throws, the exception is logged and null is returned as the
            // entity.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;

    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers,
                             JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response=" + response);
        Message message = Message.obtain();
        // optInt reads a missing "result" field as 0, so such a reply also counts as success.
        if (response.optInt("result") == 0) {
            UserInfoEntity squareUserEntity = UserInfoEntity.fromJSON(response);
            squareUserEntity.uid = uid;
            // The entity is marked as the viewer's own profile only when both ids are equal.
            if (uid.equals(userid))
                squareUserEntity.isMyself = true;
            message.what = 200;
            message.obj = squareUserEntity;
        } else {
            message.what = 201;
        }
        // Once destory has run, the callback is null and the message is dropped.
        if (mCallback != null)
            mCallback.handleMessage(message);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        // A network or HTTP failure yields the same code 201 as a non-zero result, so the callback
        // cannot tell the two apart.
        message.what = 201;
        if (mCallback != null)
            mCallback.handleMessage(message);
    }

    public void destory() {
        mCallback = null;
    }

}
