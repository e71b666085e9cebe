/*
 * Reports the end of a live broadcast; no listener is notified of the outcome. The constructor
 * copies userid, cid and sid from Deeper's shared user, which is where LiveReqProtocol stored cid
 * and sid. Build this object after the start report succeeded, because later changes to the user
 * are not seen. The body is signed the same way as the start report. Responses and failures are
 * only logged.
 */
package com.belroria.eliveandroid.live.ptotocol;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MD5Util;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.UserUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 视频直播停止上报请求
 */
public class LiveStopProtocol extends AbstractAsyncProtocol {

	private static final String TAG = LiveStopProtocol.class.getSimpleName();
	// 发布成功
	public static final int SUCCESS = 200;
	// 发布失败
	public static final int FAIL = 201;

	private String userID;
	private int timestamp;
	private int cid;
	private int flag;
	private String sid;
	private String key = "YOUR_SIGN_KEY";

	public LiveStopProtocol() {
		UserUtil user = Deeper.getInstance().mUser;
		this.userID = user.getUserid();
		this.cid = user.getCid();
		this.sid = user.getSid();
		// flag is always 1 for a stop report; no constructor argument changes it.
		this.flag = 1;
		// Set once in seconds, so the sign and the body carry the same timestamp.
		timestamp = (int) (DateUtil.getNowTime() / 1000);
	}

	@Override
	public String getUrl() {
		return "http://api.example/cc_live_stop";
	}

	private String getSign() {
		// The string format matches LiveReqProtocol's. The sign covers userid, sp and timestamp
		// only, not cid, sid or flag.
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
			jsonObject.put("cid", cid);
			jsonObject.put("sid", sid);
			jsonObject.put("flag", flag);
			jsonObject.put("sp", "fblife");
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("sign", getSign().toUpperCase());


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
		// "result" is not inspected, so the caller gets no signal either way.
		MyLog.d(TAG, "onReqSuccess: " + response);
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
	}

}
