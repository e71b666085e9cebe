/*
 * Asks Deeper.host's checkupdate endpoint about updates, posting platform, package name, channel
 * and current version code. It reports to a Handler: MSG_SUCCESS with a CheckUpdate parsed from
 * the reply, MSG_FAIL otherwise, and MSG_REQUEST_FINISHED when the request ends.
 */
package com.belroria.eliveandroid.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.entity.CheckUpdate;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class CheckUpdateProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "CheckUpdateProtocol";

	public static final int MSG_REQUEST_FINISHED = 10001;
	public static final int MSG_SUCCESS = 10002;
	public static final int MSG_FAIL = 10003;

	private Handler handler;

	public CheckUpdateProtocol(Handler handler) {
		this.handler = handler;
	}

	@Override
	public String getUrl() {
		return Deeper.host + "checkupdate";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sys", "android");
			jsonObject.put("package", Deeper.packageName);
			jsonObject.put("channel", "GA");
			jsonObject.put("current_version", Deeper.versionCode);

			httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());

			MyLog.d(TAG, "request  :" + jsonObject.toString());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}

		return httpEntity;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
		// Queued through sendEmptyMessage. The result messages below instead use handleMessage,
		// which runs the Handler's code at once on the thread delivering the response.
		handler.sendEmptyMessage(MSG_REQUEST_FINISHED);
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "response:" + response);
		Message message = Message.obtain();
		// Starts as failure, so a null response or a non-zero result both yield MSG_FAIL with a
		// null obj.
		int what_msg = MSG_FAIL;
		CheckUpdate checkUpdate = null;
		if (response != null) {
			int result = response.optInt("result");
			if (result == 0) {
				checkUpdate = CheckUpdate.fromJson(response);
				what_msg = MSG_SUCCESS;
			}
		}
		message.obj = checkUpdate;
		message.what = what_msg;
		handler.handleMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "Fail statusCode: " + statusCode + ",response:" + responseString);
		// obtainMessage sets this handler as the target; obj is null.
		handler.handleMessage(handler.obtainMessage(MSG_FAIL));
	}

}
