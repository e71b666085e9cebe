/*
 * Fetches the per-day itinerary for one trip and hands the parsed days to a Handler. Only zjyid
 * goes in the request. The date given to the constructor is used only after the reply arrives, to
 * find which returned day to preselect. Each day becomes a DayTravelEntity with its stops and its
 * one-based position in the trip, counted from the start time held by ZjyIndexDao. Success posts
 * what 200 with the list; a failure posts 201.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.dao.ZjyIndexDao;
import com.belroria.eliveandroid.square.entity.DayTravelEntity;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DayTravelProtocol extends AbstractAsyncProtocol {
	private String zjyid;
	/**
	 * Day string in the same form as the "d" field of the reply; it is compared with equals, so
	 * the formats must match exactly.
	 */
	private String date;
	private Handler handler;

	private final static String TAG = DayTravelProtocol.class.getSimpleName();

	public DayTravelProtocol(String zjyid, String date, Handler handler) {
		super();
		this.zjyid = zjyid;
		this.handler = handler;
		this.date = date;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_zjydaytravel";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("zjyid", zjyid);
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

			List<DayTravelEntity> dayTravelEntities = new ArrayList<DayTravelEntity>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				DayTravelEntity dayTravelEntity = new DayTravelEntity();
				dayTravelEntity.day = jsonObject.optString("d");
				dayTravelEntity.dayTime = jsonObject.optString("dt");
				dayTravelEntity.mile = jsonObject.optString("mile");
				
				// 当天是行程的第几天
				String s_time=ZjyIndexDao.getZjyIndexEntity().s_time;
				// Day count from the trip start to midnight of this day, plus one so that counting
				// is one-based: an interval of 0 gives cal 1, and an interval of 2 gives 3.
				dayTravelEntity.cal=DateUtil.calInterval(DateUtil.getDate(s_time), DateUtil.getDate(dayTravelEntity.day+" 00:00:00"), "D")+1;
				
				dayTravelEntity.dayEntities = new ArrayList<DayTravelEntity.DayEntity>();
				
				// arg1 carries the index of the matching day; if several match, the last one wins,
				// and if none match, arg1 stays 0.
				if (dayTravelEntity.day.equals(date)) {
					message.arg1 = i;
				}
				
				JSONArray rlistjson = jsonObject.optJSONArray("rlist");
				for (int j = 0; j < rlistjson.length(); j++) {
					JSONObject json = rlistjson.optJSONObject(j);
					DayTravelEntity.DayEntity dayEntity = new DayTravelEntity.DayEntity(json.optString("t"),
							json.optString("loc"));
					dayTravelEntity.dayEntities.add(dayEntity);
				}
				dayTravelEntities.add(dayTravelEntity);
			}
			message.what = 200;
			message.obj = dayTravelEntities;
		} else {
			message.what = 201;
		}
		handler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		message.what = 201;
		handler.sendMessage(message);

	}

	@Override
	public void execute() {
		super.execute();
	}

}
