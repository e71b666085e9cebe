/*
 * A bean that LiveDetailsProtocol fills by field name, with a getter and setter per field; keys
 * absent from the reply leave the field null, 0 or false. DirectSeedingActivity reads only vn and
 * pn from it to refresh its counters.
 */
package com.belroria.eliveandroid.live.entity;

/**
 * One live as cc_live_details gives it (LiveDetailsProtocol maps the whole reply): its owner, its
 * stream id, viewers vn and likes pn, and its state, 1 on air and STATE_END once ended.
 */
public class LiveDetail {

	/**
	 * Compare getState with this to tell that a live has ended; a state of 0 can also mean the
	 * reply had no state key.
	 */
	public static final int STATE_END = 2;

	private String nick;
	private String head;
	private String sid;
	private int vn;
	private int pn;
	private int state;
	private String apic;
	private String title;
	private boolean like;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getVn() {
		return vn;
	}

	public void setVn(int vn) {
		this.vn = vn;
	}

	public int getPn() {
		return pn;
	}

	public void setPn(int pn) {
		this.pn = pn;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getApic() {
		return apic;
	}

	public void setApic(String apic) {
		this.apic = apic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}
}
