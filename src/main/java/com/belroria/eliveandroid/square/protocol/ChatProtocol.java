/*
 * Posts a comment (field "c") for a user on an item identified by id and tid, then reports SUCCESS
 * or FAIL to the Handler. execute only calls through to the base class, and the overridden
 * callbacks below translate the reply.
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

public class ChatProtocol extends AbstractAsyncProtocol {
	/**
	 * Message.what values; neither message carries an obj or args.
	 */
	public static final int SUCCESS = 5;// 成功聊天
	public static final int FAIL = 6;// 聊天失败

	private String userid, id, tid, content;
	private int ctype;
	private Handler mHandler;

	private final static String TAG = ChatProtocol.class.getSimpleName();

	public ChatProtocol(String userid, String tid, int ctype, String id,
			String content, Handler mHandler) {
		super();
		this.id = id;
		this.ctype = ctype;
		this.userid = userid;
		this.tid = tid;
		this.content = content;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_comm";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		// ctype 2 is sent as 1; because the field itself is changed, later reads also see 1.
		if (ctype == 2)
			ctype = 1;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("id", id);
			jsonObject.put("token", "token");
			jsonObject.put("ctype", ctype);
			jsonObject.put("tid", tid);
			jsonObject.put("c", content);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);

		Message message = Message.obtain();
		// A missing "result" key reads as 0 and counts as success; every other value maps to FAIL.
		if (response.optInt("result") == 0) {
			message.what = SUCCESS;
		} else {
			message.what = FAIL;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);

		// Transport failures send the same FAIL code as a non-zero result, so the receiver cannot
		// tell them apart.
		Message message = Message.obtain();
		message.what = FAIL;
		mHandler.sendMessage(message);
	}
}
