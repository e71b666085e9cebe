/*
 * Loads one page of the square home feed and delivers each outcome to a Handler.Callback. The body
 * carries userid, the page size limit and a paging id, and a reply with result 0 is wrapped whole
 * in a SquareIndexEntity. Unlike with a Handler, the callback's handleMessage is invoked directly,
 * so the receiver runs on whatever thread the base class uses for these callbacks. onReqFinished
 * adds a separate SquareIndex_FINISH message.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.entity.SquareIndexEntity;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class SquareIndexProtocol extends AbstractAsyncProtocol {


    private static final String TAG = SquareIndexProtocol.class.getSimpleName();
    private Handler.Callback mCallback;
    private int userid;
    private int limit;
    private int maxid;

    public static final int SquareIndex_SUCCESS = 100; //获取大首页成功
    public static final int SquareIndex_FAIL = 101; //获取大首页失败
    public static final int SquareIndex_FINISH = 102;//请求结束

    public SquareIndexProtocol(int userid, int maxid, int limit, Handler.Callback callback) {
        mCallback = callback;
        this.userid = userid;
        this.limit = limit;
        this.maxid = maxid;
    }

    @Override
    public String getUrl() {
        return "http://api.example/cc_tour_home";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("limit", limit);
            // A nonzero maxid is sent under the key minid, so maxid 120 gives {"minid":120}, while
            // 0 is sent as {"maxid":0}. The body never holds both keys.
            if (maxid != 0) {
                jsonObject.put("minid", maxid);
            } else {
                jsonObject.put("maxid", maxid);
            }
            MyLog.d(TAG, "jsonObject:" + jsonObject.toString());
            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();

        Message msg = Message.obtain();
        msg.what = SquareIndex_FINISH;
        // handleMessage runs immediately on the calling thread; the Message is never queued.
        mCallback.handleMessage(msg);
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response=" + response);
        Message msg = Message.obtain();
        if (response.optInt("result") == 0) {
            // The whole response object is passed in, not just one of its fields.
            SquareIndexEntity entity = new SquareIndexEntity(response);
            msg.what = SquareIndex_SUCCESS;
            msg.obj = entity;
        } else {
            msg.what = SquareIndex_FAIL;
        }
        mCallback.handleMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message msg = Message.obtain();
        // A transport failure reuses SquareIndex_FAIL, the same code as a nonzero result.
        msg.what = SquareIndex_FAIL;
        mCallback.handleMessage(msg);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
