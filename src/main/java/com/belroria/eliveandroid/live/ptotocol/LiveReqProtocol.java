/*
 * Reports the start of a live broadcast and records the server's session ids on the shared user
 * object. The constructor fixes the timestamp once, so getSign and getHttpEntity use the same
 * value. The body carries user, title, cover URL and an uppercased MD5 sign. On result 0,
 * onReqSuccess writes cid and, if none is set, sid into Deeper's user before signalling SUCCESS;
 * otherwise it signals FAIL. LiveStopProtocol later reads that cid and sid, so this request must
 * succeed before a stop report can carry them.
 */
package com.belroria.eliveandroid.live.ptotocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MD5Util;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 视频直播开始上报请求
 */
public class LiveReqProtocol extends AbstractAsyncProtocol {

	private static final String TAG = LiveReqProtocol.class.getSimpleName();
	// 发布成功
	public static final int SUCCESS = 200;
	// 发布失败
	public static final int FAIL = 201;

	private String userID;
	private String title;
	private String apicUrl;
	/**
	 * Taken as getNowTime divided by 1000 and cast to int, once per instance. Reusing an instance
	 * resends the same timestamp.
	 */
	private int timestamp;
	/**
	 * Appended last to the signed string only. It is never placed in the request body.
	 */
	private String key = "YOUR_SIGN_KEY";
	private Handler handler;

	public LiveReqProtocol(String userID, String title, String apicUrl,
			Handler handler) {
		super();
		this.userID = userID;
		this.title = title;
		this.apicUrl = apicUrl;
		this.handler = handler;
		timestamp = (int) (DateUtil.getNowTime() / 1000);
	}

	@Override
	public String getUrl() {
		return "http://api.example/cc_live_req";
	}

	/**
	 * Signs only userid, sp and timestamp. For userID "42" at 1500000000 it hashes
	 * "userid=42&sp=fblife&timestamp=1500000000&key=" followed by the key. Title and apicUrl are
	 * not covered.
	 */
	private String getSign() {
		String md5Str = "userid=" + userID + "&sp=fblife&timestamp="
				+ timestamp + "&key=" + key;
		return MD5Util.getMD5String(md5Str);
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userID);
			jsonObject.put("sp", "fblife");
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("title", title);
			// The MD5 hex is uppercased before sending, so the receiver must compare in upper
			// case.
			jsonObject.put("sign", getSign().toUpperCase());
			// gps and addr are always sent as empty strings.
			jsonObject.put("gps", "");
			jsonObject.put("apicUrl", apicUrl);
			jsonObject.put("addr", "");

			MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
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
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		Message msg = Message.obtain();
		if (response.optInt("result") == 0) {
			// A reply without "cid" stores 0 on the shared user.
			int cid = response.optInt("cid", 0);
			Deeper.getInstance().mUser.setCid(cid);

			// keep an already known sid
			if (StringUtils.isEmpty(Deeper.getInstance().mUser.getSid())) {
				// optString gives "" if "sid" is absent. That leaves sid empty, so the next start
				// report will try to set it again.
				Deeper.getInstance().mUser.setSid(response.optString("sid"));
			}else{
				MyLog.d(TAG, "不用设置直播地址了");
			}

			msg.what = SUCCESS;

		} else {
			msg.what = FAIL;
		}
		// Unlike LiveDetailsProtocol, there is no null check here. The constructor needs a
		// non-null Handler.
		handler.sendMessage(msg);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "onReqFail: " + throwable);
		Message msg = Message.obtain();
		msg.what = FAIL;
		// Transport failures reuse FAIL, the same code as a non-zero result.
		handler.sendMessage(msg);
	}

}
