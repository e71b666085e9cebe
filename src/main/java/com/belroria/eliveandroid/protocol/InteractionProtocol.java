/*
 * Records a user interaction with a content item as a JSON POST: rtype says scan, like or share,
 * and ctype gives the item's kind. It then posts SUCCESS or FAIL to a Handler, plus FINISH when
 * the request ends.
 */
package com.belroria.eliveandroid.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class InteractionProtocol extends AbstractAsyncProtocol {
	private static final String TAG = InteractionProtocol.class.getSimpleName();

	private String userid;
	private int ctype;
	private int rtype;
	private String id;
	private String pid;

	/**
	 * Values for ctype, the kind of content item.
	 */
	public static final int CTYPE_TRAVEL = 3;
	public static final int CTYPE_OFFICIAL = 4;
	public static final int CTYPE_PERSONAL = 5;

	/**
	 * Values for rtype; onReqSuccess echoes it back in arg1.
	 */
	public static final int SCAN = 1;
	public static final int LIKE = 2;
	public static final int SHARE = 3;

	/**
	 * Message.what values sent to the Handler.
	 */
	public static final int SUCCESS = 1000;
	public static final int FAIL = 2000;
	public static final int FINISH = 3000;

	private Handler mHander;

	public InteractionProtocol(String userid, int ctype, int rtype, String id, Handler handler) {

		this.userid = userid;
		this.ctype = ctype;
		this.rtype = rtype;
		this.id = id;
		this.mHander = handler;
	}

	/**
	 * Adds pid; the five-argument constructor leaves it null.
	 */
	public InteractionProtocol(String userid, int ctype, int rtype, String id, String pid, Handler handler) {

		this.userid = userid;
		this.ctype = ctype;
		this.rtype = rtype;
		this.id = id;
		this.pid = pid;
		this.mHander = handler;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_interaction";
	}

	@Override
	public HttpEntity getHttpEntity() {

		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", "token");
			jsonObject.put("ctype", ctype);
			jsonObject.put("rtype", rtype);
			jsonObject.put("id", id);
			// With a null pid, JSONObject.put removes the key, so the body has no pid field at
			// all.
			jsonObject.put("pid", pid);

			MyLog.d(TAG, "jsonObject:" + jsonObject.toString());

			httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());

		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}

		return httpEntity;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);

		MyLog.d(TAG, "response: " + response);

		Message message = Message.obtain();
		// arg1 echoes rtype, letting the receiver tell which interaction the reply belongs to.
		message.arg1 = rtype;
		int result = response.optInt("result");

		if (result == 0) {
			message.what = SUCCESS;
		} else {
			message.what = FAIL;
			// Any non-zero result is a failure, with the server's msg text in obj (an empty string
			// when absent).
			message.obj = response.optString("msg");
		}

		mHander.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();

		// FINISH is posted on completion, whatever the outcome.
		Message message = Message.obtain();
		message.what = FINISH;
		mHander.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);

		// Transport failures send FAIL with arg1 0 and no obj, unlike a server-side failure.
		Message message = Message.obtain();
		message.what = FAIL;
		mHander.sendMessage(message);
	}
}
