/*
 * Fetches details for one program id and delivers them to a Handler as a single entity built by
 * fastjson. getHttpEntity posts the user id and cid as JSON. onReqSuccess sends SUCCESS with the
 * entity in obj, or FAIL, and onReqFail also sends FAIL. No arg1 is set on any message, so the
 * receiver gets no request tag.
 */
package com.belroria.eliveandroid.index.protocol;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.belroria.eliveandroid.index.entity.LiveProgramDetailEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveProgramDetailsProtocol extends AbstractAsyncProtocol
{

    /**
     * Message.what codes: SUCCESS carries a LiveProgramDetailEntity in obj, and FAIL carries
     * nothing.
     */
    public static final int SUCCESS = 200;
    public static final int FAIL    = 201;

    private static final String TAG     = LiveProgramDetailsProtocol.class.getSimpleName();

    private String userID;
    private int cid;

    private Handler handler;

    public LiveProgramDetailsProtocol(String userID, int cid,Handler handler)
    {
        this.userID = userID;
        this.cid = cid;
        this.handler = handler;
    }

    @Override
    public String getUrl()
    {
        return "http://i.auto.vendor.example/cc_live_program_details";
    }

    @Override
    public HttpEntity getHttpEntity()
    {

        JSONObject jsonObject = null;
        HttpEntity httpEntity = null;
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("userid", userID);
            jsonObject.put("cid", cid);
            MyLog.d(TAG,"jsonObject="+jsonObject.toString());
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
        }
        catch (Exception e)
        {
            // When building the JSON throws, the null httpEntity is returned.
            MyLog.printStackTrace(e);
        }

        return httpEntity;
    }

    @Override
    public void execute()
    {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject liveProgramDetails)
    {
        super.onReqSuccess(statusCode, headers, liveProgramDetails);
        MyLog.d(TAG, "onReqSuccess: " + liveProgramDetails);

        Message msg = Message.obtain();
        if (liveProgramDetails.optInt("result") == 0)
        {
            JSONArray jsonArray = liveProgramDetails.optJSONArray("list");
            // optJSONArray gives null both when list is absent and when it is not an array.
            // Putting an empty array in its place means the JSON handed to fastjson always has
            // list as an array. This changes the response object that was passed in.
            if (jsonArray == null)
            {
                try
                {
                    liveProgramDetails.put("list", new JSONArray());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            MyLog.d(TAG, "jsonArray: "+liveProgramDetails);
            // The whole response is parsed, including result and any other top-level fields, not
            // only list.
            LiveProgramDetailEntity entity = JSON.parseObject(liveProgramDetails.toString(),LiveProgramDetailEntity.class);

            msg.obj = entity;
            msg.what = SUCCESS;
        }
        else
        {
            msg.what = FAIL;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onReqFinished()
    {
        super.onReqFinished();

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, "onReqFail: " + throwable);
        Message msg = Message.obtain();
        msg.what = FAIL;
        handler.sendMessage(msg);
    }
}
