/*
 * Fetches the travel gallery for one zjyid on a single day and reports it through a Handler.
 * getHttpEntity builds a JSON body from the zjyid, the current user and the date of the
 * ZjyIndexDayEntity given at construction. onReqSuccess turns the first element of the reply's
 * list into a TravelGalleryEntity tagged with that day's cal value. Every outcome, success or
 * failure, is sent with what set to 100013, so the receiver tells them apart by arg1.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.entity.User;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.entity.TravelGalleryEntity;
import com.belroria.eliveandroid.square.entity.ZjyIndexDayEntity;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlazaMapTravelProtocol extends AbstractAsyncProtocol {

    private static final String TAG = "PlazaMapTravelProtocol";
    private String zjyid;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;
    private Handler mHandler;

    private ZjyIndexDayEntity dayEntity;

    public PlazaMapTravelProtocol(String zjyid, ZjyIndexDayEntity dayEntity, Handler handler) {
        this.zjyid = zjyid;
        mHandler = handler;
        this.dayEntity = dayEntity;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_maptravel";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // pn is fixed at 20. Without a logged-in user, the userid field is sent as the string
            // "0".
            jsonObject.put("pn", 20);
            jsonObject.put("zjyid", zjyid);

            User user = UserDao.getUser();
            if (user != null) {
                jsonObject.put("userid", user.userid);
            } else {
                jsonObject.put("userid", "0");
            }

            // The date is sent as a one-element JSON array holding only this day's date.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(dayEntity.date);
            jsonObject.put("date", jsonArray);

            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, "Request Paras:" + jsonObject.toString());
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
        MyLog.d(TAG, "Response success:" + response.toString());
        // obtainMessage takes a pooled message with mHandler already set as its target; arg1
        // starts at 0 and obj at null.
        Message msg = mHandler.obtainMessage();
        if (response.optInt("result") == 0) {
            JSONArray jsonArray = response.optJSONArray("list");
            if (jsonArray == null) {
                //未获取到点赞关注状态等内容
                msg.arg1 = RESULT_SUCCESS;
                msg.obj = null;
            } else {
                // Only the first list element is used, and any further elements are ignored. A
                // null result from fromJson is reported as RESULT_FAIL.
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                TravelGalleryEntity entity = TravelGalleryEntity.fromJson(jsonObject);
                if (entity == null) {
                    msg.arg1 = RESULT_FAIL;
                    msg.obj = null;
                } else {
                    // dayIndex is copied from the requesting day's cal, linking the returned
                    // gallery to that day.
                    entity.dayIndex = dayEntity.cal;
                    msg.arg1 = RESULT_SUCCESS;
                    msg.obj = entity;
                }
            }
        } else {
            msg.arg1 = RESULT_FAIL;
            msg.obj = null;
        }

        msg.what = 100013;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        // On request failure arg1 is never set and stays 0, which is neither RESULT_SUCCESS (1)
        // nor RESULT_FAIL (2); obj is null.
        Message msg = mHandler.obtainMessage();
        msg.what = 100013;
        mHandler.sendMessage(msg);
    }
}
