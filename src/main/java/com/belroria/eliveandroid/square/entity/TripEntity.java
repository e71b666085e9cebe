/*
 * Describes one row of a sectioned drive-record list, carrying its positions, date, the st, sg, sl
 * and sm strings and the LiveContentEntity it shows. The row kind is fixed by the constructor. ADD
 * and DELETE share the values 1 and 2 with SECTION and STAR, so a type value means what the
 * caller's chosen set says.
 */
package com.belroria.eliveandroid.square.entity;

import android.content.Context;

import com.belroria.eliveandroid.R;

/**
 * 行车记录
 */
public class TripEntity {

    /**
     * 类型 分组 Item 添加 删除 结束
     */
    public final int type;
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    public static final int STAR = 2;
    public static final int ADD = 1;
    public static final int DELETE = 2;
    public static final int END = 3;

    /**
     * 在Section中的位置
     */
    public int sectionPosition;

    /**
     * 在ListView中的位置
     */
    public int listPosition;

    /**
     * Date
     */
    public String date;
    /**
     * 时间段 单位（秒）
     */
    public String st;

    /**
     * 最小经度  -1表示关闭
     */
    public String sg;

    /**
     * 最小纬度
     */
    public String sl;

    /**
     * 最大经度
     */
    public String sm;

    /**
     * 具体实体 {@link LiveContentEntity}
     */
    public LiveContentEntity entity;

    /**
     * 第几天的第几次
     */
    public int cal;

    public TripEntity(int type){
        this.type = type;
    }

    /**
     * Substring test: a value with "-1" anywhere in sg or sl counts as no location.
     */
    public boolean hasLoc(){
        return !sg.contains("-1") && !sl.contains("-1");
    }

    @Override
    public String toString() {
        return "TripEntity{" +
                "type=" + type +
                ", sectionPosition=" + sectionPosition +
                ", listPosition=" + listPosition +
                ", date='" + date + '\'' +
                ",st=" + st +
                '}';
    }

    /**
     * 天第几次
     */
    public String getCal(final Context context) {
        return context.getResources().getString(R.string.zjy_daytravel_d) + (cal+1) + context.getResources().getString(R.string.zjy_daytravel_day);
    }
}
