/*
 * Fetches a page of shared posts, optionally limited to a list of user ids and to a content type.
 * The response list is turned into PublishInfoEntity objects via fromJSON. getHttpEntity builds
 * the JSON body, and each callback builds a Message and hands it straight to the Handler.Callback.
 * Codes used: 200 with the parsed list, 201 on a non-zero result or transport failure, and 202
 * when the request finishes.
 */
package com.belroria.eliveandroid.myself.procotol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.myself.entity.PublishInfoEntity;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetShareProtocol extends AbstractAsyncProtocol {


    private String userid;
    private int ctype;
    private int limit;
    private String maxid ;
    private Handler.Callback mCallback;
    private List<String>  uid;

    public static final int TOTAL = 0;

    public static final int VIDEO = 1;

    public static final int PIC = 2;
    private static final String TAG = GetShareProtocol.class.getSimpleName();

    /**
     * uid is a raw List, and its elements are put into a JSON array as they are, so non-string ids
     * pass through unchanged.
     */
    public GetShareProtocol(String userid, List uid,int ctype, int limit, String maxid, Handler.Callback mCallback){

        this.userid = userid;
        this.ctype = ctype;
        this.limit = limit;
        this.maxid = maxid;
        this.uid = uid;
        this.mCallback = mCallback;
    }

    /**
     * uid stays null here, so no uid array is sent.
     */
    public GetShareProtocol(String userid, int ctype, int limit, String maxid, Handler.Callback mCallback){

        this.userid = userid;
        this.ctype = ctype;
        this.limit = limit;
        this.maxid = maxid;
        this.mCallback = mCallback;
    }


    @Override
    public String getUrl() {
        return "http://i.service.example/plaza_getshare";
    }

    @Override
    public HttpEntity getHttpEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid",userid);
            jsonObject.put("token",  "token");
            jsonObject.put("ctype",  ctype);
            // maxid doubles as a paging cursor. "0" is sent under the key maxid, and any other
            // value goes under minid; for example, maxid "57" sends minid "57".
            if(!"0".equals(maxid)){
                jsonObject.put("minid", maxid);
            }else {
                jsonObject.put("maxid", maxid);
            }
            //如果有uid序列
            if(uid!=null&&uid.size()>0){
                // An empty uid list is treated the same as null, so the key is left out.
                JSONArray mJsonArray = new JSONArray();
                for(int i =0;i<uid.size();i++){
                     mJsonArray.put(uid.get(i));
                }
                jsonObject.put("uid",mJsonArray);
            }

            jsonObject.put("limit", limit);

            return new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return null;
    }


    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: "+response);
        Message message = Message.obtain();
        // The list is built only when result is 0. A missing or empty list still gives code 200,
        // with an empty list in obj.
        if(response.optInt("result") == 0){
            JSONArray jsonArray = response.optJSONArray("list");
            List<PublishInfoEntity> hotList = new ArrayList<>();
            if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0)
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    PublishInfoEntity squareHot = PublishInfoEntity.fromJSON(jsonObject);
                    hotList.add(squareHot);
                }
            message.what = 200;
            message.obj = hotList;
        }else{
            message.what = 201;
        }
        // handleMessage is called directly instead of being posted, so the message is handled
        // synchronously inside this callback.
        mCallback.handleMessage(message);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        Message message = Message.obtain();
        message.what = 202;
        mCallback.handleMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = 201;
        mCallback.handleMessage(message);
    }
}
