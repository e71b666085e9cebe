/*
 * A plain data holder: fastjson fills each field through its setter from the key of the same name,
 * and Serializable lets a whole entry be put into an Intent or Bundle. The getters and setters do
 * nothing beyond reading and writing their field.
 */
package com.belroria.eliveandroid.square.entity;

import java.io.Serializable;

/**
 * One post or live of cc_live_get_someone, mapped by fastjson. like and foucs are the client's
 * own flags.
 */
public class DynamicEntity implements Serializable {

    /**
     * Numbers default to 0 and strings to null when the reply lacks the key.
     */
    private int cid;
    private int uid;
    private int ctype;
    private String title;
    private String apic;
    private String head;
    private String nick;
    private String sid;
    private String startTime;
    private int pn;
    /**
     * Both flags stay false until setLike or setFoucs is called, and they travel with the entry
     * when it is serialized.
     */
    private boolean like;
    private boolean foucs;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApic() {
        return apic;
    }

    public void setApic(String apic) {
        this.apic = apic;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    /**
     * The getter is isFoucs, so fastjson also names this property foucs.
     */
    public boolean isFoucs() {
        return foucs;
    }

    public void setFoucs(boolean foucs) {
        this.foucs = foucs;
    }
}
