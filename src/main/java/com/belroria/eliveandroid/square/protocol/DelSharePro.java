/*
 * Asks the server to delete one shared item (cid) for a user and reports the result through an
 * optional Handler. Every send is guarded, so a null handler makes the request fire-and-forget. On
 * success the cid comes back as obj so the receiver can drop that item. Failures carry the server
 * message when the result is 1.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class DelSharePro extends AbstractAsyncProtocol {
	public static final int SUCCESS = 16230;// 删除推荐成功
	public static final int FAILURE = 16231;// 删除推荐失败

	private String userid;
	private String cid;
	private Handler handler;
	private final static String TAG = DelSharePro.class.getSimpleName();

	public DelSharePro(String userid, String cid, Handler handler) {
		super();
		this.userid = userid;
		this.cid = cid;
		this.handler = handler;

	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_delshare";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", "");
			jsonObject.put("cid", cid);
			MyLog.d(TAG, jsonObject.toString());
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	/**
	 * Sends 11081 whenever this hook runs, separate from the SUCCESS or FAILURE message, so a
	 * receiver may see two messages for one request.
	 */
	@Override
	public void onReqFinished() {
		super.onReqFinished();
		Message message = Message.obtain();
		message.what = 11081;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onSuccess(): response = " + response);
		// Null or empty bodies return early, with no SUCCESS or FAILURE message.
		if (response == null || "".equals(response.toString())) {
			return;
		}
		int result = response.optInt("result");
		Message message = Message.obtain();
		if (result == 0) {
			message.what = SUCCESS;
			message.obj = cid;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} else if (result == 1) {
			message.what = FAILURE;
			message.obj = response.optString("msg");
			if (handler != null) {
				handler.sendMessage(message);
			}
		} else {
			// Any other result code is a failure with no obj, unlike result 1, which carries
			// "msg".
			message.what = FAILURE;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		message.what = FAILURE;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	@Override
	public void execute() {
		super.execute();
	}
}
