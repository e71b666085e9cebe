/*
 * Reports a comment or post to the server with a reason code and a free-text description, then
 * tells a Handler whether the report was accepted. getHttpEntity serialises the four values given
 * at construction as JSON. onReqSuccess maps result 0 to SUCCESS and anything else to FAIL, and
 * onReqFail also sends FAIL, so the receiver cannot tell a rejected report from a failed request.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ReportProtocol extends AbstractAsyncProtocol {
    private int ctype;
    private int type;
    private String cid;
    private String desc;
    private Handler mHandler;
    private static final String TAG = ReportProtocol.class.getSimpleName();

    /**
     * These are the values for the type argument, sent as the report's reason.
     */
    public static final int VULGAR = 1;//内容低俗
    public static final int RUMOR = 2;//谣言
    public static final int POLITICAL = 3;//政治敏感
    public static final int OTHER = 4;//其他

    /**
     * These codes are placed in what; no obj is attached to either.
     */
    public static final int SUCCESS = 1100;//举报成功
    public static final int FAIL = 1101;//举报失败


    public ReportProtocol(int type, int ctype, String cid, String desc, Handler mHandler) {
        this.ctype = ctype;
        this.type = type;
        this.cid = cid;
        this.desc = desc;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_illreport";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);//投诉原因 1，低俗色情；2，谣言；3，政治敏感；4，其他
            jsonObject.put("ctype", ctype);//投诉类型   1，评论；2，动态
            jsonObject.put("cid", cid);//评论/动态id
            jsonObject.put("desc", desc);//原因描述
            // A JSON error while building the body is logged, and null is returned instead of an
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
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message message = Message.obtain();
        // optInt gives 0 for a missing or non-numeric result, which counts as SUCCESS.
        int result = response.optInt("result");
        MyLog.d(TAG, "result === " + result);
        if (result == 0) {
            message.what = SUCCESS;
        } else {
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
        MyLog.d(TAG, "onReqFail: " + responseString);
        // mHandler must be non-null, as on the success path.
        Message message = Message.obtain();
        message.what = FAIL;
        mHandler.sendMessage(message);
    }
}
