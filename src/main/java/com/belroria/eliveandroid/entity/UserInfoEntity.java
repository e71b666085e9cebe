/*
 * Profile data for a user, built from a JSON object with fromJSON and kept in memory; isMyself
 * marks whether the profile belongs to the current user.
 */
package com.belroria.eliveandroid.entity;

import org.json.JSONObject;

public class UserInfoEntity extends BaseEntity  {


	public boolean isMyself = false;
	public UserInfoEntity() {}

	/** 个人头像 */
	public String head;
	/** 个人昵称 */
	public String nick;
	/** 粉丝 */
	public int fans;
	/** 关注 */
	public int attend;
	/** 签名 */
	public String sign;
	/** 发布什么样的房间 */
	public String pub;
	/** 品牌 */
	public String brand;
	/** 机型 */
	public String model;
	/** 个人设备logo */
	public String logo;
	/** 城市 */
	public String city;
	/** 省 */
	public String prov;
	/** 性别 */
	public String sex;
	/** qq */
	public String qq;
	/** 微信 */
	public String wx;
	/** 生日 */
	public String birth;
	/** uid */
	public String uid;

	/**
	 * Sets head, nick and attend from the arguments; the remaining profile fields keep their
	 * defaults.
	 */
	public UserInfoEntity(String head,String nick,
			int attend) {
		this.head = head;
		this.nick = nick;
		this.attend = attend;
		this.fans = fans;
	}

	

	/**
	 * The json argument must be non-null since optInt is called on it directly. Missing keys
	 * become 0 or an empty string, so sex is never null when compared below. uid and isMyself are
	 * not filled here.
	 */
	public static UserInfoEntity fromJSON(JSONObject json) {
		UserInfoEntity entity = new UserInfoEntity();

		entity.fans = json.optInt("fans");
		entity.attend = json.optInt("attend");
		entity.nick = json.optString("nick");
		entity.head = json.optString("head");
		entity.sign = json.optString("sign");
		entity.sex = json.optString("sex");
		entity.wx = json.optString("wx");
		entity.birth = json.optString("birth");
		entity.prov = json.optString("prov");
		entity.qq = json.optString("qq");
		entity.city = json.optString("city");

		entity.brand = json.optString("brand");
		entity.logo = json.optString("logo");
		entity.model = json.optString("model");
		entity.pub = json.optString("pub");
		// Only "M" maps to 男; any other value, including a missing key, maps to 女.
		if (entity.sex.equals("M")) {
			entity.sex = "男";
		} else {
			entity.sex = "女";
		}

		return entity;
	}

}
