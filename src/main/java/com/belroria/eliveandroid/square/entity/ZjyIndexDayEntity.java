/*
 * Holds one day of a trip, with its date string, a weekday name worked out once from that date,
 * and its cal number. It also acts as its own Comparator, so an instance can be passed to a sort
 * to order days by cal.
 */
package com.belroria.eliveandroid.square.entity;

import com.belroria.eliveandroid.utils.DateUtil;

import java.util.Comparator;

/**
 * 自驾游每天日历
 */
public class ZjyIndexDayEntity implements Comparator<ZjyIndexDayEntity> {
    public String date;
    public String week;
    public int cal;
    public ZjyIndexDayEntity(String date, int cal) {
        super();
        this.date = date;
        this.cal = cal;
        this.week = DateUtil.getWeekCn(DateUtil.getYMD(date));
    }

    @Override
    public String toString() {
        return "ZjyIndexDayEntity{" +
                "date='" + date + '\'' +
                ", cal='" + cal + '\'' +
                '}';
    }

    @Override
    public int compare(ZjyIndexDayEntity lhs, ZjyIndexDayEntity rhs) {
        if(lhs.cal < rhs.cal){
            return 1;
        }else if(lhs.cal > rhs.cal){
            return -1;
        }
        return 0;
    }
}
