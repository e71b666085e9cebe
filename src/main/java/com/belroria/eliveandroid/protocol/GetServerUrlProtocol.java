/*
 * Requests an upload server address from Deeper.tHost's getserver endpoint and reports it to a
 * Handler. It sends MSG_REQUEST_START when the request begins, MSG_REQUEST_SUCCESS with the
 * uploadurl string, MSG_REQUEST_FAIL with the error text, and MSG_REQUEST_FINISH at the end.
 * Unlike the other protocols it implements AsyncProtocol directly, with its own execute and
 * response handler, and it always POSTs its body.
 */
package com.belroria.eliveandroid.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.square.util.StringEntityWithoutContentType;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerUrlProtocol implements AsyncProtocol {
	private static final String TAG = "GetServerUrlProtocol";

	public static final int MSG_REQUEST_FAIL = -1;
	public static final int MSG_REQUEST_START = 9000;
	public static final int MSG_REQUEST_SUCCESS = 9200;
	public static final int MSG_REQUEST_FINISH = 9300;

	private Handler handler;
	private int type;

	public GetServerUrlProtocol(Handler handler) {
		this.handler = handler;
		// Default stype is 79, the one value for which getHttpEntity sends only token and stype.
		type = 79;
	}

	public GetServerUrlProtocol(int type,Handler handler) {
		this.handler = handler;
		this.type = type;
	}

	@Override
	public String getUrl() {
		return Deeper.tHost + "getserver";
	}

	@Override
	public RequestParams getParams() {
		return null;
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		UserDao.getUser();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", "token");
			jsonObject.put("stype", type);

			// Any type other than 79 adds obdid, the current user's userid and a fixed remark
			// string. This reads Deeper.getInstance().mUser, so mUser must be set before execute.
			if(type < 79 || type > 79){
				jsonObject.put("obdid", "359769020631401");
				jsonObject.put("userid", Deeper.getInstance().mUser.getUserid());
				jsonObject.put("remark", "为“享”乐而生。");
			}

			// The body is UTF-8 text; an error in either JSON building or encoding leaves the
			// entity null.
			httpEntity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e2) {
			MyLog.printStackTrace(e2);
		}
		return httpEntity;
	}

	@Override
	public Header[] getHeader() {
		return null;
	}

	/**
	 * Always a POST, with a 10000 ms timeout and application/x-www-form-urlencoded as the content
	 * type argument; there is no GET path as in AbstractAsyncProtocol.
	 */
	@Override
	public void execute() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10000);
		httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/x-www-form-urlencoded", responseHandler);
	}

	@Override
	public void onReqFinished() {
		handler.sendEmptyMessage(MSG_REQUEST_FINISH);
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		Message message = Message.obtain();
		MyLog.d(TAG, "onReqSuccess=" + response);
		message.what = MSG_REQUEST_SUCCESS;
		// If uploadurl is absent, getString throws and the error is logged; MSG_REQUEST_SUCCESS is
		// still sent, with a null obj.
		try {
			message.obj = response.getString("uploadurl");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		}
		handler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Message message = Message.obtain();
		message.what = MSG_REQUEST_FAIL;
		// obj carries the throwable's text, not the response body.
		message.obj = throwable.toString();
		handler.sendMessage(message);
	}

	/**
	 * Adds onStart so the Handler learns when the request begins; success and JSON-object failures
	 * map to the onReq methods as in the base class handler.
	 */
	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			GetServerUrlProtocol.this.handler.sendEmptyMessage(MSG_REQUEST_START);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			onReqFinished();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			onReqSuccess(statusCode, headers, response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onReqFail(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			String response = "Response Content empty!";
			if (errorResponse != null && StringUtils.isValid(errorResponse.toString())) {
				response = errorResponse.toString();
			}
			onReqFail(statusCode, headers, response, throwable);
		}

	};

}
