/*
 * Watches one fixed channel's online state and reports changes to a Handler. getUrl and
 * getHttpEntity supply the endpoint and JSON body, and this class calls the inherited execute
 * unchanged. The response callback reads the channel's "online" value and compares it with
 * currentStatus, which is kept across responses. Only a change to "1" or "0" sends ON_LINE or
 * NOT_LINE, so repeated polls with the same state stay quiet.
 */
package com.belroria.eliveandroid.live.ptotocol;

import android.os.Handler;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImageLiveStatusProtocol extends AbstractAsyncProtocol {
    private static final String TAG =ImageLiveStatusProtocol.class.getSimpleName();
    private Handler mHandler;
    /**
     * Last "online" value seen. It starts as null, so the first response carrying "1" or "0"
     * always produces a message.
     */
    private String  currentStatus = null;
    /**
     * These are the 'what' codes sent to mHandler. ON_LINE is sent when online is "1" and NOT_LINE
     * when it is "0".
     */
    public static  final int NOT_LINE = 0;//离线
    public static  final int ON_LINE = 1;//在线
    public ImageLiveStatusProtocol(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://status.example/channel_status";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {

            JSONObject jsonObject = new JSONObject();
            // The body is {"sp":"fbtv","channels":["4glivemain"]}. onReqSuccess reads the same
            // "4glivemain" key back, so renaming the channel means changing both places.
            jsonObject.put("sp","fbtv");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("4glivemain");
            jsonObject.put("channels",jsonArray);
            entity = new ByteArrayEntity(
                    jsonObject.toString()
                            .getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        // The result is null if building the JSON threw.
        return entity;
    }

    @Override
    public void execute() {
        super.execute();

    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        if (statusCode == 200) {
            // optInt returns 0 when "result" is absent, so a reply without it is handled like a
            // success.
            int result = response.optInt("result");
            if (0 == result) {
                MyLog.i(TAG,"onReqSuccess: ----" + response.optJSONObject("status").toString());
                // optString yields "" when "online" is missing. That differs from the initial
                // null, so "" is stored without a message.
                String online = response.optJSONObject("status").optJSONObject("4glivemain").optString("online");
                MyLog.i(TAG, "onReqSuccess: --status--" + online);
                // only notify when the online state changes
                if(!online.equals(currentStatus)){
                    // Values other than "1" or "0" send nothing but still replace currentStatus.
                    // For example, "1", "2", "1" sends ON_LINE twice.
                    if ("1".equals(online)) {
                        mHandler.sendEmptyMessage(ON_LINE);

                    } else if ("0".equals(online)) {
                        mHandler.sendEmptyMessage(NOT_LINE);
                    }
                    currentStatus = online;
                }

            }
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString,
            Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        // Failures are only logged. currentStatus keeps its value and the handler hears nothing.
        MyLog.d(TAG, "onReqFail statusCode = " + statusCode);
    }

}
