/*
 * Builds a program record from a JSON object and classifies it as not started, live or ended by
 * comparing its start and end times with the current time. The JSON constructor reads each field
 * with optInt or optString, so a missing key gives 0 or an empty string, and then passes the start
 * and end getters to setState. Those getters replace an empty time with the current time and store
 * it, so reading a record can change it.
 */
package com.belroria.eliveandroid.index.entity;

import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveProgramEntity implements Serializable{


    public static final int STATE_NOTSTAR = 0;//未开始
    public static final int STATE_LIVE = 1;//直播中
    public static final int STATE_END= 2;//结束

    private String TAG = LiveProgramEntity.class.getSimpleName();

    private int cid;
    private String title;
    private String endTime;
    private String startTime;
    private String apic;

    //默认状态，未开始
    private int state;

    public LiveProgramEntity(){}

    public LiveProgramEntity(JSONObject jsonObject){
        super();
        this.cid=jsonObject.optInt("cid");
        this.title=jsonObject.optString("title");
        this.endTime=jsonObject.optString("endTime");
        this.startTime=jsonObject.optString("startTime");
        this.apic=jsonObject.optString("apic");
        // Runs after every field is read; going through the getters means an empty start or end
        // time is first filled with the current time.
        setState(getStartTime(),getEndTime());
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEndTime() {
        // An empty end time becomes the current time, formatted by DateUtil.getString and stored,
        // so later calls return that same value rather than a fresh one.
        if(StringUtils.isEmpty(endTime))endTime=DateUtil.getString(DateUtil.getNowTime());
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        if(StringUtils.isEmpty(startTime))startTime=DateUtil.getString(DateUtil.getNowTime());
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getApic() {
        return apic;
    }

    public void setApic(String apic) {
        this.apic = apic;
    }

    public int getState() {
        return state;
    }

    /**
     * 根据开始时间和结束时间，设置状态
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void setState(String startTime,String endTime) {
        // The comparisons are strict and each calls getNowTime again: a start before now with an
        // end after now gives STATE_LIVE, a start before now with an end at or before now gives
        // STATE_END, and a start at or after now gives STATE_NOTSTAR.
        if(DateUtil.getLong(startTime)<DateUtil.getNowTime()){
            if(DateUtil.getLong(endTime)>DateUtil.getNowTime()){
                state=STATE_LIVE;
            }else{
                state=STATE_END;
            }
        }else{
            state=STATE_NOTSTAR;
        }
    }
}
