/*
 * Fetches one page of a fans list for userid as a JSON POST and hands the outcome straight to a
 * Handler.Callback. On result 0 it sends what 200, with a list of FriendsEntity or no obj; on a
 * non-zero result or any failure it sends 201. mid selects the page boundary, and type is passed
 * to the server unchanged.
 */
package com.belroria.eliveandroid.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FansProtocol extends AbstractAsyncProtocol {

	private static final String TAG = FansProtocol.class.getSimpleName();

	private String userid;
	private String token;
	private String mid;
	private int type;

	private Handler.Callback mCallback;

	public FansProtocol(String userid, String mid, int type, Handler.Callback callback) {
		this.userid = userid;
		// Fixed at construction and sent as the body's token field.
		this.token = "token";
		this.mid = mid;
		this.type = type;
		this.mCallback = callback;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_fans";
	}

	@Override
	public HttpEntity getHttpEntity() {

		HttpEntity httpEntity = null;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", token);
			// mid "0" is sent as maxid, and any other value as minid: mid "0" gives "maxid":"0",
			// while mid "57" gives "minid":"57". A null mid takes the minid branch, where put with
			// null leaves the key out.
			if (!"0".equals(mid)) {
				jsonObject.put("minid", mid);
			} else {
				jsonObject.put("maxid", mid);
			}
			jsonObject.put("type", type);

			httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());

			MyLog.d(TAG, "entity: " + jsonObject.toString());

		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}

		return httpEntity;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {

		super.onReqSuccess(statusCode, headers, response);

		MyLog.d(TAG, "response: " + response);
		Message message = Message.obtain();
		int result = response.optInt("result");
		if (result== 0) {
			JSONArray array = response.optJSONArray("list");
			// A missing or empty list still counts as success: what is 200 with obj left null, so
			// receivers must handle a null obj.
			if (array != null && array.length() > 0) {
				List<FriendsEntity> fansList = new ArrayList<FriendsEntity>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					FriendsEntity entity = new FriendsEntity();
					entity.setId(jsonObject.optString("id"));
					entity.setAttend(jsonObject.optInt("attend"));
					entity.setHead(jsonObject.optString("head"));
					entity.setNick(jsonObject.optString("nick"));
					entity.setTime(jsonObject.optString("time"));
					entity.setUserid(jsonObject.optString("userid"));
					fansList.add(entity);
				}

				// 200 and 201 are bare literals shared with the failure path below; receivers
				// compare what against them.
				message.what = 200;
				message.obj = fansList;
			}else{
				message.what = 200;
			}
		}else{
			message.what = 201;
		}

		// Calls the callback directly, so it runs on the thread delivering the response rather
		// than through a message queue.
		mCallback.handleMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {

		super.onReqFail(statusCode, headers, responseString, throwable);

		Message message = Message.obtain();
		message.what = 201;
		mCallback.handleMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}
}
