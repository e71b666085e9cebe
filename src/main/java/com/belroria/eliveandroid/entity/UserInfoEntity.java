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

	public UserInfoEntity(String head,String nick,
			int attend) {
		this.head = head;
		this.nick = nick;
		this.attend = attend;
		this.fans = fans;
	}

	

	public static UserInfoEntity fromJSON(JSONObject json) {
		UserInfoEntity chat = new UserInfoEntity();

		chat.fans = json.optInt("fans");
		chat.attend = json.optInt("attend");
		chat.nick = json.optString("nick");
		chat.head = json.optString("head");
		chat.sign = json.optString("sign");
		chat.sex = json.optString("sex");
		chat.wx = json.optString("wx");
		chat.birth = json.optString("birth");
		chat.prov = json.optString("prov");
		chat.qq = json.optString("qq");
		chat.city = json.optString("city");

		chat.brand = json.optString("brand");
		chat.logo = json.optString("logo");
		chat.model = json.optString("model");
		chat.pub = json.optString("pub");
		if (chat.sex.equals("M")) {
			chat.sex = "男";
		} else {
			chat.sex = "女";
		}

		return chat;
	}

}
