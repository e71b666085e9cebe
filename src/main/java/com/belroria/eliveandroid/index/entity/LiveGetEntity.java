/*
 * A read-only value built from one JSON object of the reply: optInt turns a missing or non-numeric
 * number into 0, and optString turns missing text into an empty string. Being Serializable, it is
 * passed whole as the entity extra that HotRecommendAdapter gives PersonalLiveActivity, and
 * IndexMoreAdapter reads its picture, title, nick and vn for a row.
 */
package com.belroria.eliveandroid.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One personal live of cc_live_get.
 */
public class LiveGetEntity implements Serializable {

    private int cid;
    private String title;
    private String apic;
    private String nick;
    private String head;
    private String sid;
    private int vn;
    private int pn;
    private int state;

    public LiveGetEntity(JSONObject jsonObject) {
        cid = jsonObject.optInt("cid");
        title = jsonObject.optString("title");
        apic = jsonObject.optString("apic");
        nick = jsonObject.optString("nick");
        head = jsonObject.optString("head");
        sid = jsonObject.optString("sid");
        vn = jsonObject.optInt("vn");
        pn = jsonObject.optInt("pn");
        state = jsonObject.optInt("state");
    }

    public int getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getApic() {
        return apic;
    }

    public String getNick() {
        return nick;
    }

    public String getHead() {
        return head;
    }

    public String getSid() {
        return sid;
    }

    public int getVn() {
        return vn;
    }

    public int getPn() {
        return pn;
    }

    public int getState() {
        return state;
    }
}
