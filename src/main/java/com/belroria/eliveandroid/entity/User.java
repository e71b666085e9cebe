/*
 * User row stored in t_user, holding profile, counts and login-related columns, and buildable from
 * a login UserEntity.
 */
package com.belroria.eliveandroid.entity;

import com.belroria.eliveandroid.annotation.Column;
import com.belroria.eliveandroid.annotation.Table;
import com.belroria.eliveandroid.login.entity.UserEntity;

@Table("t_user")
public class User extends BaseEntity {

	@Column
	public String nick;
	@Column
	public String head;
	@Column
	public String sign;
	@Column
	public String sid;
	@Column
	public int attend;
	@Column
	public int fans;
	@Column
	public String mobile;
	@Column
	public String userid;
	@Column
	public String cloudUrl;
	@Column
	public int status;

	@Column
	public String multlogin_flag;
	@Column
	public int lasttime;
	@Column
	public int drive_live;
	@Column
	public String devicename;

	public User() {

	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Copies only userid, multlogin_flag, lasttime, drive_live and devicename from the UserEntity;
	 * every other column keeps its Java default until set elsewhere, as setMobile does for mobile.
	 */
	public User(UserEntity user) {
		super();
		
		userid = user.getUserid();
		multlogin_flag = user.getMultlogin_flag();
		lasttime = user.getLasttime();
		drive_live = user.getDrive_live();
		devicename = user.getDevicename();

	}

}
