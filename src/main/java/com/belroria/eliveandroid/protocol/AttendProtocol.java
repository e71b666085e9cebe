/*
 * Sends an attend add or remove (ADD or DELETE) for userid towards uid as a JSON POST through the
 * base execute. It reports the outcome to the caller's Handler as a SUCCESS or FAIL message.
 */
package com.belroria.eliveandroid.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class AttendProtocol extends AbstractAsyncProtocol {

	private static final String TAG = AttendProtocol.class.getSimpleName();

	/**
	 * Sent as the body's action field.
	 */
	public static final int ADD = 1;
	public static final int DELETE = 2;

	/**
	 * Message.what values posted to the Handler.
	 */
	public static final int SUCCESS = 3;
	public static final int FAIL = 4;

	private String userid;
	private String uid;
	private int action;

	private Handler mHandler;

	public AttendProtocol(String userid, String uid, int action, Handler handler) {
		this.userid = userid;
		this.uid = uid;
		this.action = action;
		this.mHandler = handler;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_attend";
	}

	/**
	 * The body holds userid, uid, token and action, and getBytes uses the platform default
	 * charset. If building fails the method returns null, which makes the base execute send a GET.
	 */
	@Override
	public HttpEntity getHttpEntity() {

		HttpEntity httpEntity = null;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("uid", uid);
			jsonObject.put("token", "token");
			jsonObject.put("action", action);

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

		MyLog.d(TAG, "onReqSuccess: " + response);

		Message message = Message.obtain();
		// Result 0 is success and carries the server's attend value as an Integer in obj; 1 is
		// failure; any other result posts a message whose what stays 0.
		int result = response.optInt("result");
		if (result == 0) {
			int attend = response.optInt("attend");
			message.obj = attend;
			message.what = SUCCESS;
		} else if (result == 1) {
			message.what = FAIL;
		}

		mHandler.sendMessage(message);

	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {

		super.onReqFail(statusCode, headers, responseString, throwable);

		// Transport or parse failures post FAIL with no obj, the same what as a server result of
		// 1.
		Message message = Message.obtain();
		message.what = FAIL;
		mHandler.sendMessage(message);
	}
}
