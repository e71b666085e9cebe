/*
 * Parses one day of a trip map from JSON: the day string, a day label counted from the start time
 * held in ZjyIndexDao, and the list of map points.
 */
package com.belroria.eliveandroid.square.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.eliveandroid.entity.BaseEntity;
import com.belroria.eliveandroid.square.dao.ZjyIndexDao;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapTravelEntity extends BaseEntity {
	
	public String day,cal;
	public List<LatLng> latLngs;
	
	public MapTravelEntity(JSONObject object) {
		this.day = object.optString("d");
		JSONArray array = object.optJSONArray("gpslist");
		
		ZjyIndexEntity entity = ZjyIndexDao.getZjyIndexEntity();
		if(entity != null) {
			Date s_time  = DateUtil.getDate(entity.s_time);
			Date e_time = DateUtil.getDate(day+" 00:00:00");
			// cal is set only when ZjyIndexDao already holds an entity. The day interval from
			// s_time to this day's midnight, plus one, gives the label, so a result of 2 becomes
			// D3.
			long result = DateUtil.calInterval(s_time, e_time, "D");
			cal = "D"+(result+1);
		}

		if(array != null && array.length() > 0) {
			latLngs = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				String s = array.optString(i);
				// The first two comma-separated parts of each entry become latitude and longitude;
				// a number that fails to parse becomes 0.0.
				if(s.length() >= 2) {
					String lat = s.split(",")[0];
					String lng = s.split(",")[1];
					
					LatLng latLng = new LatLng(NumberUtil.parseDouble(lat, 0.0), NumberUtil.parseDouble(lng, 0.0));
					latLngs.add(latLng);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "MapTravelEntity{" +
				"day='" + day + '\'' +
				", latLngs=" + latLngs +
				'}';
	}
}
