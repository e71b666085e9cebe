/*
 * Asks a live-stream server for a push address and reports the answer to a caller's Android
 * Handler. The constructor captures the session id, the current user's id and the handler; execute
 * then sends an asynchronous GET whose headers name the push target, and posts a message whose
 * what is SUCCESS (with the response text) or FAIL.
 */
package com.belroria.eliveandroid.live.ptotocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MD5Util;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;

public class GetPushUrlProtocol extends AbstractAsyncProtocol {

	private static final String TAG = GetPushUrlProtocol.class.getSimpleName();

	@Override
	public String getUrl() {
		return "http://live-stream.example";
	}

	/**
	 * 主播推流 flv = MD5（fblife&用户ID）
	 */
	private String getFlv() {
		return MD5Util.getMD5String("fblife&" + userID);
	}

	private String sid;
	private String userID;

	private Handler mHandler;

	/**
	 * @param handler 用于回调此api处理的结果
	 */
	public GetPushUrlProtocol(String sid, Handler handler) {
		this.sid = sid;
		// The user id is read once, here, so later changes to the signed-in user do not reach this
		// instance.
		userID = "" + Deeper.getInstance().mUser.getUserid();
		mHandler = handler;
	}

	@Override
	public void execute() {
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		// Ten seconds, given in milliseconds.
		mAsyncHttpClient.setTimeout(1000 * 10);
		// For a sid of "abc" the header value becomes push-stream.example/fblife/abc.flv.
		mAsyncHttpClient.addHeader("BELRORIA_URL",
				"push-stream.example/fblife/" + sid + ".flv");
		mAsyncHttpClient.addHeader("BELRORIA_URL_TYPE", "3");
		mAsyncHttpClient.get(Deeper.context, getUrl(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A null body sends no message, so the handler hears nothing in that case.
						if (responseBody != null) {
							String str = new String(responseBody);
							MyLog.d(TAG, "str=" + str);
							Message msg = mHandler.obtainMessage();
							msg.obj = str;
							msg.what = SUCCESS;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyLog.d(TAG, "onFailure=" + error);
						Message msg = mHandler.obtainMessage();
						msg.what = FAIL;
						mHandler.sendMessage(msg);
					}
				});
	}

	public static final int SUCCESS = 300;
	public static final int FAIL = 301;

}
