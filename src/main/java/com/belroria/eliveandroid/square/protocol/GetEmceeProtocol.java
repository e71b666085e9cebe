/*
 * Requests the list of hosts for an item of a given type on behalf of a user and reports to a
 * Handler. The three public codes separate the outcomes: 200 when the server answers with result
 * 0, 202 when it answers with any other result, and 201 when the request itself fails. On 200, obj
 * is a list of EmceeEntity built one JSON object at a time, or null when the list is empty or
 * absent.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.entity.EmceeEntity;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetEmceeProtocol extends AbstractAsyncProtocol {
	public static final int GETEMCEE_SUCCESS = 200;// 获取主播成功
	public static final int GETEMCEE_FAIL = 201;// 获取主播失败
	public static final int GETEMCEE_ERROR = 202;// 获取主播返回错误
	private String id;
	private int type;
	private Handler handler;
	private String userid;

	private final static String TAG = GetEmceeProtocol.class.getSimpleName();

	public GetEmceeProtocol(String id, String userid, int type, Handler handler) {
		super();
		this.id = id;
		this.type = type;
		this.userid = userid;
		this.handler = handler;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_getemcee";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("type", type);
			jsonObject.put("userid", userid);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		Message message = Message.obtain();
		if (response.optInt("result") == 0) {
			JSONArray jsonArray = response.optJSONArray("list");
			// obj stays null when this is false, so receivers of GETEMCEE_SUCCESS must handle a
			// null list as well as a non-empty one.
			if (jsonArray != null && jsonArray.length() > 0) {
				List<EmceeEntity> emceeEntities = new ArrayList<EmceeEntity>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is passed whole to the EmceeEntity constructor.
					EmceeEntity emceeEntity = new EmceeEntity(
							jsonArray.optJSONObject(i));
					emceeEntities.add(emceeEntity);
				}
				message.obj = emceeEntities;
			}
			message.what = GETEMCEE_SUCCESS;
		} else {
			message.what = GETEMCEE_ERROR;
		}
		handler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();

		// Transport failure, kept distinct from the server-side GETEMCEE_ERROR code.
		message.what = GETEMCEE_FAIL;
		handler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}
}
