/*
 * Loads a batch of activity items for a user and reports them to the Handler. The items are
 * selected either by type or, through the second constructor, by a given list of ids.
 * getHttpEntity turns the stored fields into the JSON body, choosing the paging key from maxid and
 * adding the id list only when it is non-empty. The reply's list is mapped with fastjson into
 * DynamicEntity objects. type and option travel back in every success or failure message so one
 * handler can tell concurrent requests apart.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取动态内容
 * 
 */
public class DynamicProtocol extends AbstractAsyncProtocol {
	/**
	 * Dynamic_SUCCESS and Dynamic_FAIL return type in arg1 and option in arg2. Dynamic_FINISH is
	 * sent after every request, and mHandler must not be null.
	 */
	public static final int Dynamic_SUCCESS = 100;// 成功
	public static final int Dynamic_FAIL = 101;// 失败
	public static final int Dynamic_FINISH = 102;// 完成
	private int limit;
	private int option;
	/**
	 * Set only by the id-list constructor; null otherwise, which leaves "uid" out of the body.
	 */
	private List<Integer> uid;
	private int maxid, type, state;// state:微动作状态
	private Handler mHandler;
	private int userid;

	private final static String TAG = DynamicProtocol.class.getSimpleName();

	/**
	 * 获取微动作
	 * 
	 * @param option
	 *            请求标记，随结果在arg2中返回。
	 * @param userid
	 *            用户id
	 * @param type
	 *            类型，随结果在arg1中返回
	 * @param limit
	 *            获取条数
	 * @param maxid
	 *            当前动态id最大值或者最小值，非0时作为minid发送。
	 * @param state
	 *            微动作状态
	 * @param mHandler
	 */
	public DynamicProtocol(int userid, int option, int type, int maxid,
			int limit, int state, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.userid = userid;
		this.limit = limit;
		this.maxid = maxid;
		this.type = type;
		this.state = state;
		this.option = option;
	}

	/**
	 * 根据id数组获取微动作
	 * 
	 * @param option
	 *            请求标记，随结果在arg2中返回。
	 * @param userid
	 *            用户id
	 * @param maxid
	 *            当前动态id最大值或者最小值，非0时作为minid发送。
	 * @param uid
	 *            id数组。
	 * @param limit
	 *            获取条数
	 * @param state
	 *            微动作状态
	 * @param mHandler
	 */
	public DynamicProtocol(int userid, int option, int maxid, List uid,
			int limit, int state, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.userid = userid;
		this.limit = limit;
		this.maxid = maxid;
		this.state = state;
		this.option = option;
		this.uid = uid;
		// Requests by id list always go out with type 2, and that value also comes back in arg1.
		type = 2;
	}

	@Override
	public String getUrl() {
		return "http://api.example/cc_live_get_someone";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("type", type);
			jsonObject.put("limit", limit);
			jsonObject.put("state", state);
			// Paging key choice: maxid 0 sends "maxid":0 for the first page, while a value such as
			// 120 is sent as "minid":120.
			if (maxid != 0) {
				jsonObject.put("minid", maxid);
			} else {
				jsonObject.put("maxid", maxid);
			}

			if (uid != null && uid.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < uid.size(); i++) {
					jsonArray.put(uid.get(i));
				}
				jsonObject.put("uid", jsonArray);
			}

			MyLog.d(TAG, "jsonObject:" + jsonObject.toString());

			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
		Message message = Message.obtain();
		message.what = Dynamic_FINISH;
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "response=" + response);
		Message message = Message.obtain();
		// A missing "result" key reads as 0 and is treated as success.
		if (response.optInt("result") == 0) {
			JSONArray jsonArray = response.optJSONArray("list");
			// An empty or missing list still counts as success, with obj null rather than an empty
			// list, so receivers must null-check obj.
			if (jsonArray == null || jsonArray.length() == 0) {
				message.obj = null;
			} else {
				// fastjson maps each element into a DynamicEntity by field name.
				List<DynamicEntity> dynamicEntities = JSON.parseArray(
						jsonArray.toString(), DynamicEntity.class);
				message.obj = dynamicEntities;
			}
			message.what = Dynamic_SUCCESS;
			message.arg1 = type;
			message.arg2 = option;
		} else {
			message.what = Dynamic_FAIL;
			message.arg1 = type;
			message.arg2 = option;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		// Transport failures post the same Dynamic_FAIL as a non-zero result.
		Message message = Message.obtain();
		message.what = Dynamic_FAIL;
		message.arg1 = type;
		message.arg2 = option;
		mHandler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}
}
