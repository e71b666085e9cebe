/*
 * Fetches details of one live session for a user and hands the parsed result to an optional
 * Handler. The constructor fixes userid, cid and flag, getHttpEntity posts them as JSON, and the
 * inherited execute runs the request. A reply with result 0 becomes a LiveDetail sent as SUCCESS.
 * Any other result, or a transport failure, sends FAIL, and the finish callback sends FINISH.
 * Every send checks for a null handler, so the protocol can run with no listener.
 */
package com.belroria.eliveandroid.live.ptotocol;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.belroria.eliveandroid.live.entity.LiveDetail;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class LiveDetailsProtocol extends AbstractAsyncProtocol{
	private static final String TAG = LiveDetailsProtocol.class.getSimpleName();
	//获取直播信息成功
	public static final int SUCCESS = 200;
	//获取直播信息失败
	public static final int FAIL = 201 ;		
	//结束
	public static final int FINISH = 202 ;		
	
	//直播状态：观看
	public static final int FLAG_WATCH = 0;
	//直播状态：直播
	public static final int FLAG_DIRECT = 1;
	
	private String userID;
	private int cid;
	/**
	 * The intended values are FLAG_WATCH or FLAG_DIRECT. Nothing checks this, so any int is posted
	 * as given.
	 */
	private int flag ;
	
	private Handler handler ;

    public LiveDetailsProtocol(String userID, int cid, int flag, Handler handler) {
        super();
        this.userID = userID;
        this.cid = cid;
        this.flag = flag;
        this.handler = handler;
    }
	
	@Override
	public String getUrl() {
		return "http://api.example/cc_live_details";
	}

	
	
	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// For userID "42", cid 7 and flag FLAG_WATCH, the body holds userid "42", cid 7 and
			// flag 0.
			jsonObject.put("userid", userID);
			jsonObject.put("cid", cid);
			jsonObject.put("flag",flag );
			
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
        // A missing "result" reads as 0 and takes the success branch.
        if (response.optInt("result") == 0) {
            // The whole response, not a nested object, is mapped onto LiveDetail. Its fields must
            // match top-level reply keys.
            LiveDetail liveDetail = JSON.parseObject(response.toString(),LiveDetail.class);
        	
        	msg.obj = liveDetail;
        	msg.what = SUCCESS;

        }else{
        	
        	msg.what = FAIL;
        }
        // With a null handler the obtained message is simply dropped.
        if(handler!=null){            handler.sendMessage(msg);

        }
        
    }

	@Override
	public void onReqFinished() {
		super.onReqFinished();
        Message msg = Message.obtain();
        // FINISH is sent separately from SUCCESS or FAIL, so a receiver can get two messages per
        // request.
        msg.what = FINISH;
        if(handler!=null){            handler.sendMessage(msg);

        }
	}

	@Override
    public void onReqFail(int statusCode, Header[] headers, String responseString,
            Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, "onReqFail: "+throwable);
        Message msg = Message.obtain();
    	// A transport failure uses the same FAIL code as a non-zero result, so the receiver cannot
    	// tell them apart.
    	msg.what = FAIL;
        if(handler!=null){            handler.sendMessage(msg);

        }
    }
	
}
