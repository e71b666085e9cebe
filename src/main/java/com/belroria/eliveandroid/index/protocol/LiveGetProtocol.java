/*
 * Requests one page of live entries for a user and hands the parsed list to a Handler. The
 * constructor decides whether the given id is a lower or an upper bound, and getHttpEntity turns
 * that choice into a JSON body with a fixed limit. execute defers to the base class, and results
 * come back through the overridden onReqSuccess and onReqFail. Both callbacks copy action into
 * arg1, so the receiver can match a result to the request that caused it.
 */
package com.belroria.eliveandroid.index.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.index.entity.LiveGetEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveGetProtocol extends AbstractAsyncProtocol
{

    public static final int    STATE_ALL  = 0;
    public static final int    STATE_LIVE = 1;

    public static final int    SUCCESS    = 400;
    public static final int    FAIL       = 401;

    private static final String TAG        = LiveGetProtocol.class.getSimpleName();

    private String             userID;
    private int                maxID;
    private int                minID;
    private int                state;
    /**
     * Fixed page size: neither constructor changes it, so every request sends limit 6.
     */
    private int                limit      = 6;

    private Handler            handler;

    /**
     * Echoed back in arg1 of each result message; it stays 0 when the four-argument constructor is
     * used.
     */
    private int                action;

    /**
     * With this constructor minID stays 0, so the body always carries maxid.
     */
    public LiveGetProtocol(String userID, int maxID, int state, Handler handler)
    {
        this.userID = userID;
        this.maxID = maxID;
        this.state = state;
        this.handler = handler;
    }

    public LiveGetProtocol(String userID, int maxID, int state, Handler handler, int action)
    {
        this.userID = userID;

        // action 200 asks for entries after the given id, so it is sent as minid
        if (action == 200)
        {
            this.minID = maxID;
        }
        else
        {
            this.maxID = maxID;
        }

        this.state = state;
        this.handler = handler;
        this.action = action;
    }

    @Override
    public String getUrl()
    {
        return "http://i.auto.vendor.example/cc_live_get";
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

            // Worked example: action 200 with id 57 gives minID 57 and a body with minid 57, while
            // any other action with 57 sends maxid 57. An id of 0 under action 200 leaves minID at
            // 0, so the body falls back to maxid 0.
            if (minID > 0)
            {
                jsonObject.put("minid", minID);
            }
            else
            {
                jsonObject.put("maxid", maxID);
            }
            jsonObject.put("state", state);
            jsonObject.put("limit", limit);

            MyLog.d(TAG, "jsonObject=" + jsonObject);

            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());

        }
        catch (Exception e)
        {
            // When building the JSON throws, httpEntity is still null and that null is what this
            // method returns.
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
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject liveGetResult)
    {
        super.onReqSuccess(statusCode, headers, liveGetResult);
        MyLog.d(TAG, "onReqSuccess: " + liveGetResult);

        Message msg = Message.obtain();
        // A missing result field reads as 0 through optInt and is treated as success.
        if (liveGetResult.optInt("result") == 0)
        {
            JSONArray jsonArray = liveGetResult.optJSONArray("list");
            List<LiveGetEntity> list = new ArrayList<LiveGetEntity>();
            // A missing or non-array list still gives SUCCESS, with an empty list in obj.
            if (jsonArray != null)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    LiveGetEntity liveGetEntity = new LiveGetEntity(jsonArray.optJSONObject(i));
                    list.add(liveGetEntity);
                }
            }
            msg.obj = list;
            msg.what = SUCCESS;
            msg.arg1 = action;
        }
        else
        {
            msg.what = FAIL;
            msg.arg1 = action;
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
        msg.arg1 = action;
        handler.sendMessage(msg);
    }
}
