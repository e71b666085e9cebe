/*
 * Holds fixed server base addresses as constants: login, live pull, the square page and its share
 * page, the pop-out source and the live site. It also holds a partner identifier string.
 */
package com.belroria.eliveandroid.utils;

/**
 * 网络连接URL
 */
public class UrlConnectUtil {

	public final static String LOGIN_HOST = "http://bbs.forum.example";// 登录host
	public final static String LIVE_HOST = "http://pull.media.example/partner/";
	public final static String SQUARE_HOST="http://i.auto.media.example/";
	public final static String SQUARE_HOT_SHARE_HOST="http://i.auto.media.example/zjb-wx/partner";//分享页面
	public final static String POPOUT_URL="http://gslb.cam.media.example/popout";//蹦出源
	public final static String LIVE_URL="http://live.media.example";
	
    public final static String FP="partner";
	
	public UrlConnectUtil() {
	}
	
}
