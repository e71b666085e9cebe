/*
 * Requests the travel-map list for one zjyid and hands the outcome to an Android Handler. getUrl
 * and getHttpEntity supply the endpoint and a JSON body holding only zjyid to the
 * AbstractAsyncProtocol base, whose callbacks land in onReqSuccess or onReqFail. A reply with
 * result 0 becomes a list of MapTravelEntity objects sent as MapTravel_SUCCESS. Any other result
 * sends MapTravel_ERROR, and a failed request sends MapTravel_FAIL with no payload.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.entity.MapTravelEntity;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapTravelProtocol extends AbstractAsyncProtocol{

    private static final String TAG =  MapTravelProtocol.class.getSimpleName() ;
    private String zjyid ;

    /**
     * These are the message codes set in what. SUCCESS carries the entity list in obj, ERROR means
     * the server answered with a nonzero result, and FAIL means the request itself failed; neither
     * failure code carries an obj.
     */
    public static final int MapTravel_SUCCESS = 100 ;
    public static final int MapTravel_FAIL = 101 ;
    public static final int MapTravel_ERROR = 102 ;//获取数据服务端返回错误


    private Handler handler ;

    public MapTravelProtocol(String zjyid , Handler handler){
        this.zjyid = zjyid ;
        this.handler = handler ;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_smmaptravel";
    }

    @Override
    public HttpEntity getHttpEntity() {

        HttpEntity entity = null ;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("zjyid", zjyid);
            // The body is the JSON text encoded with the platform default charset. If building it
            // throws, the error is logged and null is returned.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
        }catch (Exception e){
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

        Message message = Message.obtain();
        // optInt yields 0 when result is missing or not a number, so such a reply is treated as
        // success.
        if(response.optInt("result") == 0){
            JSONArray jsonArray = response.optJSONArray("list") ;
            List<MapTravelEntity> mapTravelEntities = new ArrayList<MapTravelEntity>() ;
            // Entities are added in the order of the reply's list, one per element. No list gives
            // an empty one.
            for(int i = 0 ; jsonArray != null && i < jsonArray.length() ; i++){
                JSONObject temp = jsonArray.optJSONObject(i) ;
                MapTravelEntity mapTravelEntity = new MapTravelEntity(temp) ;
                mapTravelEntities.add(mapTravelEntity) ;
            }
            message.obj = mapTravelEntities ;
            message.what = MapTravel_SUCCESS ;
        } else {
            message.what = MapTravel_ERROR ;
        }

        // handler must be non-null here; the message is queued to run on the handler's thread.
        handler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = MapTravel_FAIL ;
        handler.sendMessage(message);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
