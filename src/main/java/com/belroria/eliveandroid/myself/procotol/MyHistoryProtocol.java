/*
 * Requests a page of the user's activity history, optionally filtered by action codes, and parses
 * the reply into HistoryEntity objects. The constructor's option value is echoed back in every
 * result message, so the caller can tell which request answered. onReqFinished posts History_FINSH
 * separately. The Handler must be non-null, since every callback sends to it without a check.
 */
package com.belroria.eliveandroid.myself.procotol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.myself.entity.HistoryEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyHistoryProtocol extends AbstractAsyncProtocol {

    private static final String TAG = MyHistoryProtocol.class.getSimpleName();
    public static final int History_SUCCESS = 100;
    public static final int History_FAIL = 101;
    public static final int History_FINSH = 102;
    private Handler mHandler;
    private  int userid;
    private  int limit;
    private  int minTime;
    private int option;
    private List<Integer> action;
    /**
     * action is a raw List whose elements go into the JSON array unchanged. A null or empty list
     * sends no action key.
     */
    public MyHistoryProtocol(int userid,int option,int minTime, List action,int limit,Handler handler){
        this.mHandler = handler;
        this.userid = userid;
        this.limit = limit;
        this.minTime = minTime;
        this.option = option;
        this.action = action;
    }


    @Override
    public String getUrl() {
        return "http://i.service.example/cc_action_get";
    }



    @Override
    public HttpEntity getHttpEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("limit", limit);

            // minTime acts as a paging cursor. A non-zero value such as 1500000 is sent as minTime
            // 1500000, while 0 is sent under maxTime as 0.
            if(minTime!=0){
                jsonObject.put("minTime", minTime);
            }else {
                jsonObject.put("maxTime", minTime);
            }

            if(action!=null&&action.size()>0){
                JSONArray actionArray = new JSONArray();
                for(int i =0;i<action.size();i++){
                    actionArray.put(action.get(i));

                }
                jsonObject.put("action", actionArray);                
            }
            MyLog.d(TAG, "jsonObject:" + jsonObject.toString());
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
        message.what = History_FINSH;
        mHandler.sendMessage(message);
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response=" + response);
        Message message = Message.obtain();
        // A result of 0 always gives History_SUCCESS; with no list, obj holds an empty list.
        if(response.optInt("result")==0){

            JSONArray jsonArray = response.optJSONArray("list");
            List<HistoryEntity> list  = new ArrayList<HistoryEntity>();
            if(jsonArray!=null&&jsonArray.length()>0){
                for(int i = 0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    HistoryEntity historyEntity = new HistoryEntity(jsonObject);
                    list.add(historyEntity);
                }
            }
            message.obj=list;
            message.what = History_SUCCESS;
            // Success carries option in arg1, but the failure paths use arg2, so receivers must
            // read the field that matches the code.
            message.arg1=option;
        } else {
            message.what = History_FAIL;
            message.arg2 = option;
        }
            mHandler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = History_FAIL;
        // Transport failures report the same code and the same option slot as a non-zero result.
        message.arg2 = option;
        mHandler.sendMessage(message);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
