/*
 * Keeps the signed-in User in memory, loaded through UserDao, and derives the login state from its
 * status field. Profile setters write changes onto that User and save them through UserDao. The
 * agreement flag is stored per user id in the "elive" SharedPreferences file.
 */
package com.belroria.eliveandroid.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.entity.User;
import com.belroria.eliveandroid.entity.UserInfoEntity;

public class UserUtil {
	private boolean isLogin = false;
	private User user;
	private UserInfoEntity userEntity;
	private String head;
	private String nick;
	private String sid;
	private int cid;
	private String cloudUrl;
	private boolean isAgreement;
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * On startup, a stored user whose status is 1 counts as logged out. Any other stored status
	 * counts as logged in.
	 */
	public UserUtil(Application application){
        sharedPreferences = application.getSharedPreferences("elive", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        getUserInfoEntity();
        if (user==null) {
			isLogin=false;
		}else {
			if (user.status==1) {
				isLogin=false;
			}else {
				isLogin=true;
			}
		}
	}
	
	public User getUserInfoEntity(){
		user=UserDao.getUser();
		return user;
	}

	public boolean isLogin(){
        return isLogin;
    }

    /**
     * The first user is added to the DAO. Later users keep the stored identity and get a new
     * updateDate before being updated. Here, only status 0 means logged in.
     */
    public void setUser(User user){
        if (user!=null) {
        	if (this.user==null) {
				UserDao.addUser(user);
			}else {
				user.identity=this.user.identity;
				user.updateDate=System.currentTimeMillis();
				UserDao.updateUser(user);
			}
        	this.user=user;
        	if (this.user.status==0) {
        		isLogin=true;
			}else {
				isLogin=false;
			}
		}
    }

	public UserInfoEntity getUserEntity() {
		return userEntity;
	}

	/**
	 * The profile fields are copied onto the stored User and saved. userEntity is read without a
	 * null check.
	 */
	public void setUserEntity(UserInfoEntity userEntity) {
		this.userEntity = userEntity;
		if (user!=null) {
			user.attend=userEntity.attend;
			user.fans=userEntity.fans;
			user.head=userEntity.head;
			user.nick=userEntity.nick;
			user.sign=userEntity.sign;
			UserDao.updateUser(user);
		}
	}
	
	public String getUserid(){
		// "0" stands in when no user is loaded. The agreement key then becomes "0agreement".
		return user!=null?user.userid:"0";
	}

	public String getHead() {
		if (user!=null) {
			head=user.head;
		}
		return head;
	}

	public void setHead(String head) {
		if (user!=null) {
			user.head=head;
			UserDao.updateUser(user);
		}
		if (userEntity!=null) {
			userEntity.head=head;
		}
		this.head = head;
	}

	public String getNick() {
		if (user!=null) {
			nick=user.nick;
		}
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
		if (user!=null) {
			user.nick=nick;
			UserDao.updateUser(user);
		}
		if (userEntity!=null) {
			userEntity.nick=nick;
		}
	}

	public String getSid() {
		if (user!=null) {
			sid=user.sid;
		}
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
		if (user!=null) {
			user.sid=sid;
			UserDao.updateUser(user);
		}
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}
	
	/**
	 * Saving status 1 means that the next UserUtil built on this data starts logged out.
	 */
	public void loginOut(){
		if (user!=null) {
			user.status=1;
			UserDao.updateUser(user);
		}
		isLogin=false;
	}

	public String getCloudUrl() {
		return user!=null?user.cloudUrl:cloudUrl;
	}

	public void setCloudUrl(String cloudUrl) {
		this.cloudUrl = cloudUrl;
		if (user!=null) {
			user.cloudUrl=cloudUrl;
			UserDao.updateUser(user);
		}
	}
	
	public boolean isAgreement() {
		// Reads from SharedPreferences rather than the isAgreement field, so the value follows
		// whichever user id is current.
		return sharedPreferences.getBoolean(getUserid()+"agreement", false);
	}

	public void setAgreement(boolean isAgreement) {
		this.isAgreement = isAgreement;
		editor.putBoolean(getUserid()+"agreement",isAgreement);
        editor.commit();
	}

}
