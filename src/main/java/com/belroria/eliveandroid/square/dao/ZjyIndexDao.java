/*
 * Holds one index entity in a static field and derives day views from it. setIndexData must run
 * with a non-null entity before any day getter is called.
 */
package com.belroria.eliveandroid.square.dao;

import com.belroria.eliveandroid.square.entity.ZjyIndexDayEntity;
import com.belroria.eliveandroid.square.entity.ZjyIndexEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ZjyIndexDao {

	private static ZjyIndexEntity zjyIndexEntity;

	public static void setIndexData(ZjyIndexEntity entity){
		zjyIndexEntity = entity;
	}

	public static List<String> getDayList() {
		return zjyIndexEntity.dayList;
	}
	
	public static List<ZjyIndexDayEntity> getDayEntityList () {
		// Copies the list before reversing it, so the stored list keeps its order; entries A, B, C
		// come back as C, B, A.
		List<ZjyIndexDayEntity> entities = new ArrayList<>();
		entities.addAll(zjyIndexEntity.dayEntityList);
		Collections.reverse(entities);
		return entities;
	}
	
	public static JSONArray getDayJsonArray() {
		// Adds each day string in dayList order.
		JSONArray array = new JSONArray();
		for (String day : zjyIndexEntity.dayList) {
			array.put(day);
		}
		return array;
	}
	
	public static ZjyIndexEntity getZjyIndexEntity() {
		return zjyIndexEntity;
	}
	
	public static void clearData(){
		zjyIndexEntity = null;
	}
}
