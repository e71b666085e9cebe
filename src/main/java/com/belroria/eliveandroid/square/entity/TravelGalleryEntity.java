/*
 * Builds one trip day for a gallery from JSON. GPS points are read first, then pictures; a picture
 * without its own GPS takes the location of the point closest to it in time. A thinned car route
 * and its reverse are then derived from the points. dayIndex is never read from JSON, so callers
 * set it before using the day labels.
 */
package com.belroria.eliveandroid.square.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.eliveandroid.entity.BaseEntity;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelGalleryEntity extends BaseEntity {

	public static final String TAG = "TravelGalleryEntity";

	public String date;
	public int picNum;
	public int dayIndex;

	public List<TravelPictureEntity> picList;
	/**
	 * Keyed by each point's time string in insertion order; a repeated time replaces the location
	 * but keeps its first position, while gpsList keeps both points.
	 */
	public Map<String, LatLng> gpsMap;

	public List<TravelGpsEntity> gpsList;
	public List<TravelGpsEntity> carGPSList;
	public List<TravelGpsEntity> carReverseGPSList;

	public List<String> timeList;

	public TravelGalleryEntity() {
		picList = new ArrayList<>();
		gpsMap = new LinkedHashMap<>();
		gpsList = new ArrayList<>();
		carReverseGPSList = new ArrayList<>();
		carGPSList = new ArrayList<>();
		timeList = new ArrayList<>();
	}

	public static TravelGalleryEntity fromJson(JSONObject object) {
		TravelGalleryEntity travelGalleryEntity = null;
		if (object != null) {
			travelGalleryEntity = new TravelGalleryEntity();
			travelGalleryEntity.date = object.optString("d", null);

			JSONArray gpslist = object.optJSONArray("gpslist");
			if (null != gpslist) {
				for (int i = 0; i < gpslist.length(); i++) {
					String gpsValue = gpslist.optString(i);
					if (!StringUtils.isEmpty(gpsValue)) {
						String[] gpsArray = gpsValue.split(",");
						// Each entry must split into at least a time, a latitude and a longitude.
						// An entry with an empty time, or with a coordinate equal to -1 (the parse
						// fallback), is skipped.
						if (gpsArray.length >= 3) {
							String time = gpsArray[0];
							if (!StringUtils.isEmpty(time)) {
								double latitude = NumberUtil.parseDouble(gpsArray[1], -1.0);
								double longitude = NumberUtil.parseDouble(gpsArray[2], -1.0);
								if (latitude != -1 && longitude != -1) {
									TravelGpsEntity gpsEntity = new TravelGpsEntity();
									gpsEntity.time = time;
									gpsEntity.second = DateUtil.getSecondFromStr(time);
									gpsEntity.latitude = latitude;
									gpsEntity.longitude = longitude;
									gpsEntity.mLatLng = new LatLng(latitude, longitude);
									travelGalleryEntity.gpsMap.put(time, gpsEntity.mLatLng);
									travelGalleryEntity.gpsList.add(gpsEntity);
								}
							}
						}
					}
				}
			}

			// Pictures must be read after the points, because the closest-time search below walks
			// gpsList.
			JSONArray piclistArray = object.optJSONArray("piclist");
			if (piclistArray != null) {
				for (int i = 0; i < piclistArray.length(); i++) {
					JSONObject pictureObject = piclistArray.optJSONObject(i);
					if (pictureObject != null) {
						TravelPictureEntity pictureEntity = TravelPictureEntity.fromJson(pictureObject);
						if (pictureEntity != null) {
							// Only pictures with no gps string and a known second are matched. For
							// a picture at 100 and points at 90 and 115, the offsets are 10 and
							// 15, so the point at 90 is picked; an equal offset keeps the earlier
							// point.
							if (StringUtils.isEmpty(pictureEntity.gps) && pictureEntity.second!=-1) {
								int offset = -1;
								LatLng latLng = null;
								for (TravelGpsEntity gpsEntity : travelGalleryEntity.gpsList) {
									int currOffset = Math.abs(pictureEntity.second - gpsEntity.second);
									if (offset==-1) {
										offset = currOffset;
										latLng = gpsEntity.mLatLng;
									}else{
										if (currOffset < offset) {
											offset = currOffset;
											latLng = gpsEntity.mLatLng;
										}
									}
								}

								// With no points at all, latLng stays null, the picture keeps its
								// empty gps, and the log line is still written.
								if (latLng!=null) {
									pictureEntity.setGPS(latLng);
									pictureEntity.gps = latLng.latitude+","+latLng.longitude;
								}
								MyLog.d(TAG, "Set GPS data, Time:"+pictureEntity.time+",GPS:"+pictureEntity.getGPS());
							}
							travelGalleryEntity.picList.add(pictureEntity);
							// The timeline marks every picture by its time; one without a time is marked at 00:00.
							travelGalleryEntity.timeList.add(pictureEntity.time == null ? "00:00:00" : pictureEntity.time);
						}
					}
				}
			}

			if (travelGalleryEntity.gpsList.size()>0) {
				// Collections.copy needs a target at least as long as the source, so a list of
				// nulls of the same size is filled with the point references.
				travelGalleryEntity.carGPSList = new ArrayList<TravelGpsEntity>(Arrays.asList(new TravelGpsEntity[travelGalleryEntity.gpsList.size()]));
				Collections.copy(travelGalleryEntity.carGPSList, travelGalleryEntity.gpsList);
				// 删除掉多余的gps点
				int skip = 0;
				List<TravelGpsEntity> deleteList = new ArrayList<TravelGpsEntity>();
				// Marks every second point for removal, keeping indices 0, 2, 4 and so on; five
				// points leave three.
				for (TravelGpsEntity travelGpsEntity : travelGalleryEntity.carGPSList) {
					if (skip==1) {
						deleteList.add(travelGpsEntity);
						skip = 0;
					}else{
						skip++;
					}
				}
				for (TravelGpsEntity travelGpsEntity : deleteList) {
					// Removal runs after the loop so carGPSList is not changed while it is being
					// iterated; remove matches by instance, because TravelGpsEntity keeps the
					// default equals.
					travelGalleryEntity.carGPSList.remove(travelGpsEntity);
				}
				// 逆序排列
				travelGalleryEntity.carReverseGPSList = new ArrayList<TravelGpsEntity>(Arrays.asList(new TravelGpsEntity[travelGalleryEntity.carGPSList.size()]));
				Collections.copy(travelGalleryEntity.carReverseGPSList, travelGalleryEntity.carGPSList);
				Collections.reverse(travelGalleryEntity.carReverseGPSList);
			}

		}
		return travelGalleryEntity;
	}

	public String getDayCn(){
		// A dayIndex of 3 gives D3 here and D4 from getNextDayCn.
		return "D"+dayIndex;
	}
	public String getNextDayCn(){
		return "D"+(dayIndex+1);
	}

	public List<TravelPictureEntity> getGalleryPictureEntity(int dayIndex){
		List<TravelPictureEntity> entityList = new ArrayList<>();
		// The list starts with a header entry built from getDateInfo, followed by every picture in
		// order.
		entityList.add(new TravelPictureEntity(getDateInfo()));
		entityList.addAll(picList);
		return entityList;
	}
	private String getDateInfo(){
		String dateInfo = "";
		if (this.date!=null) {
			// A date with at least three dash-separated parts y, m and d, with dayIndex 2, gives
			// "Day 2,y.m,d"; a null date or one with fewer parts gives an empty string.
			String[] dates = this.date.split("-");
			if (dates!=null && dates.length >= 3) {
				String y = dates[0];
				String m = dates[1];
				String d = dates[2];
				dateInfo = "Day "+ this.dayIndex +","+y+"."+m+","+d;
			}
		}
		return dateInfo;
	}
}
