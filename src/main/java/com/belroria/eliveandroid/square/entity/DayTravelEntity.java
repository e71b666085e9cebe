/*
 * Plain holder for one travel day: the day's totals plus a list of DayEntity pairs of time and
 * address, all filled in by callers.
 */
package com.belroria.eliveandroid.square.entity;

import java.util.List;

public class DayTravelEntity {

	public String day,dayTime,mile;
	public int cal;
	public List<DayEntity> dayEntities;
	
	public static class DayEntity {
		
		public String time,address;
		
		public DayEntity (String time,String address) {
			this.time = time;
			this.address = address;
		}
	}
}
