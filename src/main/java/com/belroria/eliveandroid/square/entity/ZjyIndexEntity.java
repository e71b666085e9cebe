/*
 * Builds a trip summary from a JSON object in its constructor. From the start and end times it
 * derives the day count, one ZjyIndexDayEntity per listed day and a status flag relative to now.
 * The like state is stored in the "elive" preferences under a key of user id plus zjyid. isLike
 * must run before setLike, because only isLike sets the preferences handle that setLike writes
 * through.
 */
package com.belroria.eliveandroid.square.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.entity.BaseEntity;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自驾游主界面实体
 *
 */
public class ZjyIndexEntity extends BaseEntity {

    /**
     * 活动名称
     */
    public String name;

    /**
     * 标题
     */
    public String title;

    /**
     * 自驾开始时间
     */
    public String s_time;

    /**
     * 自驾结束时间
     */
    public String e_time;

    /**
     * 视频总数
     */
    public int vn;

    /**
     * 照片数量
     */
    public int pn;

    /**
     * 直播数量
     */
    public int sn;

    /**
     * 封面视频图片
     */
    public String thumb;

    /**
     * 头像
     */
    public String pic;

    /**
     * 预计时长
     */
    public String drive_time;

    /**
     * 预计里程
     */
    public double mile;

    /**
     * 行程简介
     */
    public String intro;

    /**
     * 自身id 用于标记
     */
    public String zjyid;

    /**
     * 几天
     */
    public int day;

    /**
     * 每天时间安排
     */
    public List<String> dayList;

    /**
     * daylist带次数
     */
    public List<ZjyIndexDayEntity>  dayEntityList;

    /**
     * 景点
     */
    public String spot;

    /**
     * 饭店
     */
    public String hotel;

    /**
     * 行程类别
     */
    public String cate;

    /**
     * 备注
     */
    public String note;

    /**
     * 预计费用
     */
    public String cost;

    /**
     * 每天的计划安排
     */
    public String plan;

    /**
     * 1为开始,2为正在进行,3为结束
     */
    public int flag;

    /**
     * Stays null until isLike(Context) runs; setLike skips persisting while it is null.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Prefix of the like key, taken from the logged-in user or "0" when there is none.
     */
    private String userid;

    private boolean isLike;

    public ZjyIndexEntity() {
    }

    /**
     * zjyid is not set here, so the like key uses whatever the caller assigns afterwards.
     */
    public ZjyIndexEntity(JSONObject jo) {

        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "0";
        }
        this.name = jo.optString("name");
        this.title = jo.optString("title");
        this.s_time = jo.optString("stime");
        this.e_time = jo.optString("etime");
        this.intro = jo.optString("intro");
        if(!StringUtils.isEmpty(intro)){
            try {
                // The intro text arrives URL-encoded and is decoded as UTF-8; if decoding throws,
                // intro becomes empty.
                this.intro = URLDecoder.decode(intro,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                intro = "";
            }
        }
        this.thumb = jo.optString("thumb");
        this.pic = jo.optString("apic");
        // A missing or unparseable value falls back to 0 before formatting.
        this.drive_time = NumberUtil.floatTwo(NumberUtil.parseFloat(jo.optString("drivetime"), 0f));
        this.mile = NumberUtil.DoubleFormat(NumberUtil.parseDouble(jo.optString("mile"), 0f));
        this.vn = jo.optInt("vn");
        this.pn = jo.optInt("pn");
        this.sn = jo.optInt("sn");

        this.day = DateUtil.daysBetween(DateUtil.getLong(s_time), DateUtil.getLong(e_time));
        this.plan = jo.optString("plan");
        this.spot = jo.optString("spot");
        this.hotel = jo.optString("hotel");
        this.cate = jo.optString("cate");
        this.note = jo.optString("note");
        this.cost = jo.optString("cost");

        // When daylist is absent or empty, dayList and dayEntityList both stay null.
        JSONArray ja = jo.optJSONArray("daylist");
        if (ja != null && ja.length() > 0) {
            dayList = new ArrayList<>();
            dayEntityList = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                String content = ja.optString(i);
                // Each day's cal is its interval in days from the start date, raised by one on the
                // next line.
                int cal = DateUtil.calInterval(DateUtil.getDate(s_time), DateUtil.getYMD(content), "D");
                //自驾游距开始时间相差的天数
                cal = cal + 1;
                ZjyIndexDayEntity entity = new ZjyIndexDayEntity(content, cal);
                dayEntityList.add(entity);
                dayList.add(content);
            }
        }

        //判断状态
        if (DateUtil.getLong(e_time) < DateUtil.getNowTime()) {
            flag = 3;
        } else if(DateUtil.getLong(e_time) > DateUtil.getNowTime() && DateUtil.getLong(s_time) < DateUtil.getNowTime()){
            flag = 2;
        } else {
            flag = 1;
        }

    }

    /**
     * Maps flag 1, 2 and 3 to their status strings; any other value gives an empty string.
     */
    public String getLiveStatus(final Context context) {
        String status = "";
        switch (flag) {
            case 1:
                status = context.getResources().getString(R.string.zjy_index_live_start);
                break;
            case 2:
                status = context.getResources().getString(R.string.zjy_index_live_ing);
                break;
            case 3:
                status = context.getResources().getString(R.string.zjy_index_live_end);
                break;
        }
        return status;
    }

    /**
     * 是否点赞过
     */
    public boolean isLike(Context context){
        sharedPreferences = context.getSharedPreferences("elive", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(userid + zjyid + "is_like", false);
    }

    /**
     * The field is always updated, but the stored value changes only after isLike has set
     * sharedPreferences; commit writes at once.
     */
    public void setLike(boolean isLike){
        this.isLike = isLike;
        if(null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(userid + zjyid + "is_like", isLike);
            editor.commit();
        }
    }

    /**
     * Both times go through getLong and the dot-separated date format, then are joined with "-".
     */
    public String getDurationStr(){
        long startTime = DateUtil.getLong(s_time);
        long endTime = DateUtil.getLong(e_time);
        String startYmd = DateUtil.getYmDSplitByPoint(startTime);
        String endYmd = DateUtil.getYmDSplitByPoint(endTime);
        return startYmd + "-" + endYmd;
    }

    /**
     * Returns a sorted copy and leaves dayList in its own order. Collections.copy needs a target
     * at least as long as the source, which is why the copy starts as a list of nulls of the same
     * size.
     */
    public List<String> getDayListByAsc(){
        List<String> newDayList = new ArrayList<>(Arrays.asList(new String[dayList.size()]));
        Collections.copy(newDayList,dayList);
        Collections.sort(newDayList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return DateUtil.getLongFromYMD(lhs) > DateUtil.getLongFromYMD(rhs) ? 1 : -1;
            }
        });
        return newDayList;
    }

}
