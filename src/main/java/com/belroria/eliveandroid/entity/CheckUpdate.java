/*
 * Update-check result parsed from a JSON object, deciding whether an update is offered and
 * building its download URL and file name.
 */
package com.belroria.eliveandroid.entity;

import com.belroria.eliveandroid.utils.StringUtils;

import org.json.JSONObject;

public class CheckUpdate extends BaseEntity {

	public static final int UPDATE_TYPE_NONE=0;
	public static final int UPDATE_TYPE_CAN=1;
	public static final int UPDATE_TYPE_MUST=2;
	
	
	public static final String TAG="CheckUpdate";
	/**
	 * 更新类型
	 */
	public int updateType;
	/**
	 * 版本号
	 */
	public String ver;
	/**
	 * 文件大小
	 */
	public int size;
	/**
	 * 更新说明
	 */
	public String info;
	/**
	 * 更新包链接地址
	 */
	public String url;
	/**
	 * 更新包的md5值
	 */
	public String md5;
	
	/**
	 * Returns null for a null or empty object; missing keys become 0 or an empty string through
	 * optInt and optString, and the URL comes from the "link" key.
	 */
	public static CheckUpdate fromJson(JSONObject info) {
		CheckUpdate entity = null;
		if (info != null && !StringUtils.isEmpty(info.toString())) {
			entity = new CheckUpdate();
			entity.updateType = info.optInt("update_type");
			entity.ver=info.optString("ver");
			entity.info=info.optString("info");
			entity.url=info.optString("link");
			entity.size=info.optInt("size");
			entity.md5=info.optString("md5");
		}
		return entity;
	}
	public boolean isNeedToUpdate(){
		// An update is needed only when the type is not UPDATE_TYPE_NONE and getUrl yields a value
		// StringUtils.isValid accepts.
		return updateType!=UPDATE_TYPE_NONE&&StringUtils.isValid(getUrl());
	}
	public String getFileName(){
		// For ver "2.1" this gives "V2.1.apk".
		return "V"+ver+".apk";
	}
	public String getUrl(){
		if(StringUtils.isEmpty(url)){
			return null;
		}
		if(url.startsWith("http://")||url.startsWith("https://")){
			return url;
		}
		return "http://"+url;
	}
	public String getInfo() {
		return info;
	}
}
