/*
 * Lists the files stored under one live session and delivers them to a Handler. getHttpEntity
 * posts the session cid as f_key, with type UploadFilesProtocol.TYPE_LIVE. Those are the key and
 * type that UploadFilesProtocol attaches to live uploads. A reply with result 0 is parsed whole
 * into QueryFilesEntity and sent as SUCCESS. Other results and failures send FAIL, and the finish
 * callback sends FINISH. The codes 4000 to 4002 differ from the upload codes, so one handler can
 * tell the two protocols apart.
 */
package com.belroria.eliveandroid.live.ptotocol;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.belroria.eliveandroid.live.entity.QueryFilesEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询 直播摘要
 * @ClassName: QueryFilesProtocol
 *
 */
public class QueryFilesProtocol extends AbstractAsyncProtocol {
    private static final String TAG =QueryFilesProtocol.class.getSimpleName();
    //查询成功
    public static final int SUCCESS = 4000;
    //查询失败
    public static final int FAIL = 4001 ;
    //结束
    public static final int FINISH =  4002;

    /**
     * Sent as f_key. It must match the cid given to UploadFilesProtocol for the same session.
     */
    private int cid;
    private Handler handler;
    public QueryFilesProtocol(int cid, Handler handler) {
        super();
        this.cid = cid;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "http://api.example/gl_query_files";
    }



    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("f_key", cid);
            // This is the value 11. It matches uploads only when they were posted with TYPE_LIVE,
            // the one type for which UploadFilesProtocol adds f_key.
            jsonObject.put("type",UploadFilesProtocol.TYPE_LIVE);
            jsonObject.put("limit",0);
            MyLog.d(TAG, "jsonObject="+jsonObject.toString());
            entity = new ByteArrayEntity(
                    jsonObject.toString()
                            .getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        // The result is null if the JSON could not be built.
        return entity;
    }



    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: "+response);
        Message msg = Message.obtain();
        if (response.optInt("result") == 0) {
            JSONArray jsonArray = response.optJSONArray("list");
            // SUCCESS is still sent when "list" is absent, but msg.obj is then null, so receivers
            // must check it.
            if(jsonArray!=null){
                // The full response is mapped, so QueryFilesEntity fields must match top-level
                // reply keys.
                QueryFilesEntity queryFilesEntity = JSON.parseObject(response.toString(),QueryFilesEntity.class);
                msg.obj = queryFilesEntity;
            }
            msg.what = SUCCESS;

        }else{
            msg.what = FAIL;
        }
        // No null check here. The constructor needs a non-null Handler.
        handler.sendMessage(msg);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();

        Message msg = Message.obtain();
        msg.what = FINISH;
        // FINISH arrives as its own message in addition to SUCCESS or FAIL.
        handler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString,
                             Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, "onReqFail: "+throwable);
        Message msg = Message.obtain();
        msg.what = FAIL;
        handler.sendMessage(msg);
    }

}
