/*
 * A row of the t_friends table, marked up with the Table and Column annotations and also built
 * from server data through the six-argument constructor. getId and setId read and write fans_id,
 * not userid, so code that pages by id gets the server's row id.
 */
package com.belroria.eliveandroid.entity;

import com.belroria.eliveandroid.annotation.Column;
import com.belroria.eliveandroid.annotation.Table;

/**
 * A user that the logged-in user follows or is followed by; the local table keeps the follows.
 * fans_id is the server's row id (the page cursor of plaza_fans), userid the user's own id.
 */
@Table("t_friends")
public class FriendsEntity extends BaseEntity {
	@Column
	public String fans_id;
	@Column
	public String userid;
	@Column
	public String nick;
	@Column
	public String head;
	@Column
	public String time;
	@Column
	public int attend;

	public FriendsEntity() {
	}

	public FriendsEntity(String id, String userid, String nick, String head, String time, int attend) {
		this.fans_id = id;
		this.userid = userid;
		this.nick = nick;
		this.head = head;
		this.time = time;
		this.attend = attend;
	}

	/**
	 * A copy without the stored identity, so that it can be inserted again.
	 */
	public FriendsEntity getSquareFriends() {
		// Only the six column fields are passed, so whatever BaseEntity keeps stays at its
		// defaults in the copy; the strings are shared, not duplicated.
		return new FriendsEntity(fans_id, userid, nick, head, time, attend);
	}

	public String getId() {
		return fans_id;
	}

	public void setId(String id) {
		this.fans_id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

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

	public void setTime(String time) {
		this.time = time;
	}

	public int getAttend() {
		return attend;
	}

	public void setAttend(int attend) {
		this.attend = attend;
	}
}
