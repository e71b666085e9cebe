/*
 * Pages through the comments on one item and delivers them to a Handler.Callback. The body sends
 * the item id, a comment type and a page size, and maxid picks the paging key. The reply's list is
 * converted item by item with SquareChat.fromJSON, and the total "cn" goes back in arg1. Messages
 * are passed straight to handleMessage rather than posted to a queue, so the callback runs on the
 * same thread as these hooks.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.entity.SquareChat;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetChatProtocol extends AbstractAsyncProtocol {
	private int ctype, limit;
	private String id, maxid;
	private Handler.Callback mCallback;

	private final static String TAG = GetChatProtocol.class.getSimpleName();

	public GetChatProtocol(int ctype, int limit, String id, String maxid,
			Handler.Callback mCallback) {
		super();
		this.id = id;
		this.ctype = ctype;
		this.limit = limit;
		this.maxid = maxid;
		this.mCallback = mCallback;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_getcomm";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		// As in ChatProtocol, ctype 2 is sent as 1, and the field keeps the changed value.
		if (ctype == 2)
			ctype = 1;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("token", "token");
			jsonObject.put("ctype", ctype);
			jsonObject.put("limit", limit);
			// The string "0" sends "maxid":"0" for the first page; any other value, for example
			// "57", is sent as "minid":"57".
			if (!"0".equals(maxid)) {
				jsonObject.put("minid", maxid);
			} else {
				jsonObject.put("maxid", maxid);
			}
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
		MyLog.d(TAG, "response: " + response);
		Message message = Message.obtain();
		if (response.optInt("result") == 0) {
			JSONArray chatArray = response.optJSONArray("list");
			// A missing "cn" gives arg1 0.
			int cn = response.optInt("cn");
			List<SquareChat> squareChats = new ArrayList<SquareChat>();
			if (chatArray != null && !"".equals(chatArray)
					&& chatArray.length() > 0) {
				for (int i = 0; i < chatArray.length(); i++) {
					JSONObject jsonObject = chatArray.optJSONObject(i);
					SquareChat squareChat = SquareChat.fromJSON(jsonObject);
					squareChats.add(squareChat);
				}
			}
			message.what = 200;
			// An empty list, not null, when the reply has no comments.
			message.obj = squareChats;
			message.arg1 = cn;
		} else {
			message.what = 201;
		}

		mCallback.handleMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		message.what = 201;
		mCallback.handleMessage(message);
	}
}
