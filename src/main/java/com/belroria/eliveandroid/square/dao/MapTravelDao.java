/*
 * Holds the parsed map travel entries in one static field that any caller can read; after
 * clearData the getter returns null until setTravelEntities runs again.
 */
package com.belroria.eliveandroid.square.dao;

import com.belroria.eliveandroid.square.entity.MapTravelEntity;

import java.util.List;

public class MapTravelDao {
	
	private static List<MapTravelEntity> travelEntities;
	
	public static void setTravelEntities(List<MapTravelEntity> entities) {
		travelEntities = entities;
	}
	
	public static List<MapTravelEntity> getTravelEntities() {
		return travelEntities;
	}
	
	public static void clearData() {
		travelEntities = null;
	}
}
