/*
 * One parsed GPS point of a trip day; second stays -1 unless set.
 */
package com.belroria.eliveandroid.square.entity;

import com.amap.api.maps.model.LatLng;

/**
 * GPS点信息
 *
 */
public class TravelGpsEntity {

    public String time;
    public double latitude;
    public double longitude;
    public int second=-1;

    public LatLng mLatLng;
}
