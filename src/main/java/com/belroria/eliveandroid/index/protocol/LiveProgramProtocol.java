/*
 * Requests a page of program entries for a user and hands the parsed list to a Handler. The
 * constructor decides whether the id is sent as minid or maxid. getHttpEntity writes userid, that
 * bound and state as JSON, with no size limit. The overridden callbacks turn the reply into
 * SUCCESS or FAIL messages, and each message carries the action in arg1 so the receiver can tell
 * results apart.
 */
package com.belroria.eliveandroid.index.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.index.entity.LiveProgramEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveProgramProtocol extends AbstractAsyncProtocol
{

    public static final int STATE_ALL  = 0;
    public static final int STATE_LIVE = 1;

    /**
     * SUCCESS messages carry a List of LiveProgramEntity in obj; both codes come with action in
     * arg1.
     */
    public static final int SUCCESS    = 300;
    public static final int FAIL       = 301;

    private static final String TAG        = LiveProgramProtocol.class.getSimpleName();

    private String             userID;
    private int                maxID;
    private int                minID;
    private int                state;

    private Handler            handler;

    private int                action;


    /**
     * minID and action both stay 0 with this constructor, so the body carries maxid and arg1 is 0.
     */
    public LiveProgramProtocol(String userID, int maxID, int state, Handler handler)
    {
        this.userID = userID;
        this.maxID = maxID;
        this.state = state;
        this.handler = handler;
    }

    public LiveProgramProtocol(String userID, int maxID, int state, Handler handler, int action)
    {
        this.userID = userID;

        // action 200 asks for entries after the given id, so it is sent as minid
        if(action  == 200){
            this.minID = maxID;
        }else{
            this.maxID = maxID;
        }

        this.state = state;
        this.handler = handler;
        this.action = action;
    }

    @Override
    public String getUrl()
    {
        return "http://i.auto.vendor.example/cc_live_program";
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

            // For action 200 and id 12, minID is 12 and the body holds minid 12, while other
            // actions put 12 in maxid. A zero or negative id under action 200 fails this test and
            // sends maxid 0, because maxID was never set.
            if (minID > 0){
                jsonObject.put("minid", minID);
            }else{
                jsonObject.put("maxid", maxID);
            }
            jsonObject.put("state", state);
            MyLog.d(TAG,"jsonObject="+jsonObject.toString());
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
        }
        catch (Exception e)
        {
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
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject liveProgramResult)
    {
        super.onReqSuccess(statusCode, headers, liveProgramResult);
        MyLog.d(TAG, "onReqSuccess: " + liveProgramResult);

        Message msg = Message.obtain();
        // A reply whose result field is missing reads as 0 here and is treated as success.
        if (liveProgramResult.optInt("result") == 0)
        {
            JSONArray jsonArray = liveProgramResult.optJSONArray("list");
            List<LiveProgramEntity> list = new ArrayList<LiveProgramEntity>();
            // Without a list array the message still says SUCCESS, with an empty list.
            if (jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    LiveProgramEntity liveProgramEntity = new LiveProgramEntity(jsonArray.optJSONObject(i));
                    list.add(liveProgramEntity);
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
