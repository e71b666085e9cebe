/*
 * Splits one index object into two lists of TravelEntity: entries of the cc array go to liveList
 * and entries of zjb go to travelList, each in array order.
 */
package com.belroria.eliveandroid.square.entity;

import com.belroria.eliveandroid.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareIndexEntity extends BaseEntity  {

	/**
	 * Initialized here, before the constructor body runs, so a missing or empty array leaves an
	 * empty list rather than null.
	 */
	public List<TravelEntity> liveList = new ArrayList<>();
	public List<TravelEntity> travelList = new ArrayList<>();
	
	public SquareIndexEntity (JSONObject object) {
		
		JSONArray cc = object.optJSONArray("cc");
		if (cc != null && cc.length() > 0) {
			for (int i = 0; i < cc.length(); i++) {
				JSONObject liveObject = cc.optJSONObject(i);
				TravelEntity entity = new TravelEntity(liveObject);
				liveList.add(entity);
			}
		}
		
		JSONArray zjb = object.optJSONArray("zjb");
		if(zjb != null && zjb.length() > 0) {
			for (int i = 0; i < zjb.length(); i++) {
				JSONObject zjbObject = zjb.optJSONObject(i);
				TravelEntity entity = new TravelEntity(zjbObject);
				travelList.add(entity);
			}
		}
	}
	
	public static class TravelEntity extends BaseEntity {

		public int top,zjyid,userid;
		public String name,stime,etime,banner,thumb;

		/**
		 * Missing keys give 0 for the ints and empty strings for the rest; stime and etime are
		 * kept as the raw strings.
		 */
		public TravelEntity (JSONObject object) {
			this.zjyid = object.optInt("zjyid");
			this.userid = object.optInt("userid");
			this.top = object.optInt("top");
			this.name = object.optString("name");
			this.stime = object.optString("stime");
			this.etime = object.optString("etime");
			this.banner = object.optString("banner");
			this.thumb = object.optString("thumb");
		}
	}
}
