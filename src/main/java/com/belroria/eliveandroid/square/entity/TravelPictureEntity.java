/*
 * Holds one photo from a drive record, or a date marker when built with only a day string; type
 * tells the two apart. fromJson reads the short JSON keys, drops entries with no url, and derives
 * second from the time and a cached LatLng from the "lat,lng" gps text through convertGPS. getGPS
 * and setGPS read and replace that cached point, while getShowInfo joins time and location into
 * one display line.
 */
package com.belroria.eliveandroid.square.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.eliveandroid.entity.BaseEntity;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.StringUtils;

import org.json.JSONObject;

/**
 * 行车记录照片
 *
 */
public class TravelPictureEntity extends BaseEntity {

    public String time;

    public String size;

    public String url;

    public String locationCn;

    public String dayInfo;

    /**
     * Stays -1 unless fromJson finds a valid time to convert.
     */
    public int second = -1;

    public String gps;

    private LatLng mLatLng;

    public static final int TYPE_DATE = 1;

    public static final int TYPE_PIC = 2;

    public int type = TYPE_PIC;

    public TravelPictureEntity() {
    }

    /**
     * Makes a TYPE_DATE marker: only dayInfo is set and every picture field stays null.
     */
    public TravelPictureEntity(String dayInfo) {
        super();
        type = TYPE_DATE;
        this.dayInfo = dayInfo;
    }

    /**
     * Missing keys stay null because of the null fallback. Returns null when url is empty, so
     * callers must skip null results.
     */
    public static TravelPictureEntity fromJson(JSONObject jsonObject) {
        TravelPictureEntity picture = new TravelPictureEntity();
        picture.time = jsonObject.optString("t", null); // time
        picture.size = jsonObject.optString("s", null); // size
        picture.url = jsonObject.optString("u", null); // url
        picture.locationCn = jsonObject.optString("loc", null); // 地址
        picture.gps = jsonObject.optString("g", null);
        if (!StringUtils.isEmpty(picture.url)) {
            if (StringUtils.isValid(picture.time)) {
                picture.second = DateUtil.getSecondFromStr(picture.time);
            }
            if (StringUtils.isValid(picture.gps)) {
                // The point is computed once here and cached, so getGPS does no parsing.
                picture.mLatLng = picture.convertGPS();
            }
            return picture;
        } else {
            return null;
        }
    }

    /**
     * Splits gps on commas and reads the first two parts as latitude then longitude, with -1 as
     * the parse fallback. For "30.5,114.3" it gives LatLng(30.5, 114.3). With fewer than two
     * parts, or either part coming back -1, it returns null. Nothing is stored, so getGPS only
     * changes through fromJson or setGPS.
     */
    public LatLng convertGPS() {
        LatLng latLng = null;
        if (gps != null) {
            String[] latLngStr = gps.split(",");
            if (latLngStr.length >= 2) {
                double lat = NumberUtil.parseDouble(latLngStr[0], -1);
                double lng = NumberUtil.parseDouble(latLngStr[1], -1);
                if (lat != -1 && lng != -1) {
                    latLng = new LatLng(lat, lng);
                }
            }
        }
        return latLng;
    }

    public LatLng getGPS() {
        return mLatLng;
    }

    public void setGPS(LatLng latLng) {
        this.mLatLng = latLng;
    }

    /**
     * A three-part time drops the seconds: "08:30:15" with "Beijing" gives "08:30  Beijing". Any
     * other time is joined with one space, and no time gives the location alone. Returns null when
     * both time and location are empty.
     */
    public String getShowInfo() {
        String info = null;
        if (!StringUtils.isEmpty(time) || !StringUtils.isEmpty(locationCn)) {
            String[] timeParts = StringUtils.isEmpty(time) ? new String[0] : time.split(":");
            if (timeParts.length == 3) {
                info = timeParts[0] + ":" + timeParts[1] + "  " + locationCn;
            } else {
                info = StringUtils.isEmpty(time) ? locationCn : time + " " + locationCn;
            }
        }
        return info;
    }
}
