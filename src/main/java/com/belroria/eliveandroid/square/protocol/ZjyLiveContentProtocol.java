/*
 * Posts a JSON request for one item's live content and turns the reply into a flat list of
 * TripEntity rows for the caller's Handler.Callback. getHttpEntity builds the body from the
 * constructor arguments. On a reply with result 0, onReqSuccess walks each entry of "list" and
 * adds rows in this order: a SECTION row, an END row, one ITEM row per entry in "rlist", and a
 * STAR row. Runs of entries with c == 5 are folded into a single ITEM by
 * LiveContentUtil.getCaptureList. Each outcome reaches the callback as a Message whose what is one
 * of the three ZjyContent_ codes.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.square.entity.LiveContentEntity;
import com.belroria.eliveandroid.square.entity.TripEntity;
import com.belroria.eliveandroid.square.util.LiveContentUtil;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZjyLiveContentProtocol extends AbstractAsyncProtocol {
    private static final String TAG = ZjyLiveContentProtocol.class.getSimpleName();
    private Handler.Callback callback;
    private String zjyid;
    private String s_time;
    private String userid;
    /**
     * Dates sent as the "date" array of the body; null or empty leaves that key out entirely.
     */
    private List<String> day;

    /**
     * Codes for Message.what. SUCCESS carries the row list in obj, ERROR means the server replied
     * with a non-zero "result", and FAIL means the request itself failed.
     */
    public static final int ZjyContent_SUCCESS = 300;
    public static final int ZjyContent_FAIL = 301;
    public static final int ZjyContent_ERROR = 302;


    /**
     * Only stores its arguments. s_time must be parseable by DateUtil.getDate, because
     * onReqSuccess measures every section against it.
     */
    public ZjyLiveContentProtocol(String zjyid, String userid, String s_time, List day, Handler.Callback callback) {
        this.zjyid = zjyid;
        this.s_time = s_time;
        this.callback = callback;
        this.userid = userid;
        this.day = day;
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_zjylivecont";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON throws, so in that case the request gets no body.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 1);

            jsonObject.put("id", zjyid);
            jsonObject.put("userid", userid);
            jsonObject.put("ntime", 0);
            if (day != null && day.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < day.size(); i++) {
                    jsonArray.put(day.get(i));
                }
                jsonObject.put("date", jsonArray);
            }
            // getBytes() encodes with the platform default charset.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
        return entity;
    }



    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response: " + response);
        // Message.obtain takes a pooled Message. handleMessage below is called directly rather
        // than posted, so the callback runs on whichever thread delivers onReqSuccess.
        Message message = Message.obtain();
        if (response.optInt("result") == 0) {

            TripEntity section;
            TripEntity end;
            TripEntity start;
            TripEntity item;

            LiveContentEntity tmpEntity;

            List<TripEntity> tripEntityList = new ArrayList<>();
            // sectionPosition counts sections. listPosition is one running index over the rows of
            // all sections, so it is not reset per section.
            int sectionPosition = 0;
            int listPosition = 0;

            // No list, or a section without rlist, gives no rows for it.
            JSONArray list = response.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject object = list.optJSONObject(i);
                // Example: one section whose rlist has c values 5, 5, 3, 5 gives SECTION(0),
                // END(1), merged ITEM of two photos(2), ITEM c=3(3), merged ITEM of one photo(4),
                // STAR(5).
                section = new TripEntity(TripEntity.SECTION);
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;

                section.date = object.optString("d");//日期
                section.st = object.optString("st");//开始时间
                // A start time of "0" is widened to midnight so the date-plus-time string given to
                // DateUtil.getDate has a full time part.
                if (section.st.equals ("0")){
                    section.st = "00:00:00";

                }
                section.cal = DateUtil.calInterval (DateUtil.getDate (s_time),DateUtil.getDate (section.date+" "+section.st),"D");
                tripEntityList.add(section);

                end = new TripEntity(TripEntity.END);
                end.sectionPosition = sectionPosition;
                end.listPosition = listPosition++;
                end.sm = object.optString("sm");
                tripEntityList.add(end);

                JSONArray rlist = object.optJSONArray("rlist");

                List<LiveContentEntity> entityList = new ArrayList<>();

                for (int j = 0; rlist != null && j < rlist.length(); j++) {
                    LiveContentEntity liveContentEntity = new LiveContentEntity(rlist.optJSONObject(j));
                    // Entries with c == 5 are held back so that consecutive ones end up in one
                    // combined ITEM row.
                    if (liveContentEntity.c == 5) {
                        entityList.add(liveContentEntity);
                    } else {
                        // Any pending c == 5 run is flushed before the non-5 entry, which keeps
                        // the rows in server order.
                        if (entityList.size()>0){
                            tmpEntity = LiveContentUtil.getCaptureList(entityList);
                            entityList.clear();
                            item = new TripEntity(TripEntity.ITEM);
                            item.sectionPosition = sectionPosition;
                            item.listPosition = listPosition++;
                            item.entity = tmpEntity;
                            tripEntityList.add(item);
                        }
                        item = new TripEntity(TripEntity.ITEM);
                        item.sectionPosition = sectionPosition;
                        item.listPosition = listPosition++;
                        item.entity = liveContentEntity;
                        tripEntityList.add(item);
                    }
                }
                // Flushes a c == 5 run that reaches the end of rlist, which would otherwise be
                // lost.
                if (entityList != null && entityList.size() > 0) {
                    tmpEntity = LiveContentUtil.getCaptureList(entityList);
                    entityList.clear();
                    item = new TripEntity(TripEntity.ITEM);
                    item.sectionPosition = sectionPosition;
                    item.listPosition = listPosition++;
                    item.entity = tmpEntity;
                    tripEntityList.add(item);
                }

                //last
                start = new TripEntity(TripEntity.STAR);
                start.sectionPosition = sectionPosition;
                start.listPosition = listPosition++;

                start.sl = object.optString("sl");
                // Reads the raw "st" again, so unlike the SECTION row the STAR row keeps "0" when
                // the server sends it.
                start.st = object.optString("st");//开始时间
                start.sg = object.optString("sg");
                start.date = object.optString("d");
                tripEntityList.add(start);
                sectionPosition++;
            }

            message.obj = tripEntityList;
            message.what = ZjyContent_SUCCESS;
        } else {
            // A non-zero result sends ERROR with no obj.
            message.what = ZjyContent_ERROR;
        }

        callback.handleMessage(message);

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = ZjyContent_FAIL;
        callback.handleMessage(message);
    }
}
