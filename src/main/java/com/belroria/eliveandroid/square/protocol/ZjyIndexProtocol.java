/*
 * Fetches the index data for one zjyid on behalf of a user and passes the result to an optional
 * Handler. The JSON body holds just zjyid and userid. A reply with result 0 is parsed into a
 * ZjyIndexEntity, which is stamped with the requested zjyid before being sent as ZjyIndex_SUCCESS.
 * A nonzero result sends ZjyIndex_ERROR, and a failed request sends ZjyIndex_FAIL.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.entity.ZjyIndexEntity;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ZjyIndexProtocol extends AbstractAsyncProtocol {

    private static final String TAG = ZjyIndexProtocol.class.getSimpleName();
    private String zjyid;
    private String userid;

    /**
     * These codes are placed in what; only SUCCESS carries an obj.
     */
    public static final int ZjyIndex_SUCCESS = 100;//获取大首页成功
    public static final int ZjyIndex_FAIL = 101;//获取大首页失败
    public static final int ZjyIndex_ERROR = 102;//获取数据服务端返回错误


    private Handler handler;

    public ZjyIndexProtocol(String zjyid, String userid, Handler handler) {
        this.zjyid = zjyid;
        this.handler = handler;
        this.userid = userid;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_zjyindex";
    }

    @Override
    public HttpEntity getHttpEntity() {

        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("zjyid", zjyid);
            jsonObject.put("userid", userid);
            // Both ids go out as strings. A JSON error is logged and leaves the returned entity
            // null.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response=" + response);
        Message msg = Message.obtain();
        if (response.optInt("result") == 0) {
            ZjyIndexEntity entity = new ZjyIndexEntity(response);
            // zjyid is set from this request rather than read from the reply, so the entity always
            // carries the id that was asked for.
            entity.zjyid = zjyid;
            msg.obj = entity;
            msg.what = ZjyIndex_SUCCESS;
        } else {
            msg.what = ZjyIndex_ERROR;
        }
        // A null handler is allowed; the result is then built but dropped.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message msg = Message.obtain();
        msg.what = ZjyIndex_FAIL;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void execute() {
        super.execute();
    }
}
