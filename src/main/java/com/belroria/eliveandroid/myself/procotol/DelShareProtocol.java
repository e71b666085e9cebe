/*
 * Asks the server to delete one share, identified by the entity's id, for a given user and token,
 * and reports back through an optional Handler. The base AbstractAsyncProtocol sends the JSON body
 * from getHttpEntity to getUrl and calls the onReq callbacks. Result messages carry SUCCESS or
 * FAILURE, and onReqFinished posts a separate message with code 11081. Every send is skipped when
 * the handler is null.
 */
package com.belroria.eliveandroid.myself.procotol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.myself.entity.PublishInfoEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class DelShareProtocol extends AbstractAsyncProtocol {
    private static final String TAG = DelShareProtocol.class.getSimpleName();
    public static final int SUCCESS = 16230;
    public static final int FAILURE = 16231;
    private String userid;
    private String token;
    private final PublishInfoEntity hot ;
    private Handler handler;

    /**
     * hot is kept so the success message can hand the deleted entity back to the caller.
     */
    public DelShareProtocol(String userid,String token, PublishInfoEntity hot,  Handler handler) {
        this.userid = userid;
        this.hot = hot;
        this.token = token;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "http://i.service.example/plaza_delshare";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // On any JSON or encoding exception, the trace is logged and null is returned as the body.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("token", token);
            jsonObject.put("cid", hot.id);
            MyLog.d(TAG, "userid=" + userid + ", cid=" + hot.id);
            return new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return null;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        Message message = Message.obtain();
        message.what = 11081;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.e(TAG, "onSuccess(): response = " + (response == null ? "null" : response.toString()));
        // A null or empty response sends no result message at all.
        if (response == null || "".equals(response.toString())) {
            return;
        }
        int result = response.optInt("result");
        Message message = Message.obtain();
        // Result 0 returns the entity in obj, and result 1 returns the server's msg text. Any
        // other value sends FAILURE with obj left null, so receivers must null-check obj on
        // FAILURE.
        if (result == 0) {
            message.what = SUCCESS;
            message.obj = hot;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else if (result == 1) {
            message.what = FAILURE;
            message.obj = response.optString("msg");
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else {
            message.what = FAILURE;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        // Transport failures reuse FAILURE with no obj, the same as the unknown-result case.
        Message message = Message.obtain();
        message.what = FAILURE;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void execute() {
        super.execute();
    }
}
