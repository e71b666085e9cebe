/*
 * Posts a share request for one item and reports the outcome to a Handler. Unlike the other
 * protocols here, execute runs its own AsyncHttpClient instead of calling the base class. It sends
 * the JSON from getHttpEntity to getUrl with a 10-second timeout. The response handler turns
 * result codes into message 11210 (share link) or 11220 (error text), and echoes the chosen share
 * medium so the receiver knows which target it was for.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.util.StringEntityWithoutContentType;
import com.belroria.eliveandroid.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionShareProtocol extends AbstractAsyncProtocol {
	private Handler mHandler;

	/**
	 * Values for sharemedia; sent as "sm" and echoed back in arg1 on success.
	 */
	public static final int SHARE_TYPE_WX_FRIEND = 1;

	public static final int SHARE_TYPE_WX_CIRCLE = 2;

	public static final int SHARE_TYPE_WB = 3;

	private String userid;
	private String zjyid;
	private int sharemedia;

	private final static String TAG = "ActionShareProtocol";

	public ActionShareProtocol(String userid, String zjyid, int sharemedia,
			Handler mHandler) {
		super();
		this.userid = userid;
		this.zjyid = zjyid;
		this.sharemedia = sharemedia;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.example/zjy_share";
	}

	/**
	 * Returns null if building the JSON or encoding it as UTF-8 throws; the error is only logged.
	 */
	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("zjyid", zjyid);
			jsonObject.put("sm", sharemedia);
			httpEntity = new StringEntityWithoutContentType(
					jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e1) {
			MyLog.printStackTrace(e1);
		}
		return httpEntity;
	}

	@Override
	public void execute() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		client.post(Deeper.context, getUrl(), getHttpEntity(),
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A null or empty body is dropped silently, so the handler gets no message
						// at all in that case.
						if (response == null || "".equals(response.toString())) {
							return;
						}
						// A missing "result" key reads as 0 and is treated as success; any value
						// other than 0 or 1 sends nothing.
						int result = response.optInt("result");
						Message message = Message.obtain();
						if (result == 0) {
							message.obj = response.optString("url");
							message.arg1 = sharemedia;
							message.what = 11210;
							mHandler.sendMessage(message);
						} else if (result == 1) {
							message.what = 11220;
							message.obj = response.optString("msg");
							mHandler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						Message message = Message.obtain();
						message.obj = "获取分享数据失败，请稍后重试。";
						message.what = 11220;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject errorResponse) {
						// Folds the JSON failure into the string overload so both failure paths
						// post the same fixed error message; a null body becomes an empty string.
						onFailure(statusCode, headers, errorResponse != null ? errorResponse
								.toString() : "", error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});

	}

}
