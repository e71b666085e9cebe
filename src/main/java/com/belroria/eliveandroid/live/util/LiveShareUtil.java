/*
 * Builds share payloads for live content and hands them to SNSManager for WeChat chat, WeChat
 * moments, Weibo or QQ. Both shareWeb overloads load a thumbnail first, from the remote image when
 * a path is given and from the bundled logo otherwise. They then settle the link, title and
 * description, and pick the SNSManager call by the from code. intoShare is a separate gate that
 * reports whether the target client is installed and shows a toast when it is not; shareWeb does
 * not call it itself. No state is kept between calls.
 */
package com.belroria.eliveandroid.live.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.util.ShareUtil;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.wxapi.SNSManager;

public class LiveShareUtil {

	public static final String TAG = LiveShareUtil.class.getSimpleName();
	
	
	/**
	 * Link prefixes for the official and personal types; shareWeb appends the live id to the
	 * chosen one as a decimal number.
	 */
	private static final String SHARE_HOST_OFFICIAL = "http://share.example/vps/gf.html?cid=";
	private static final String SHARE_HOST_PERSONAL = "http://share.example/vps/gr.html?cid=";
	
	/**
	 * Type codes compared in shareWeb and passed to ShareUtil.getShareTitle; SHARE_SQUARE_DYNAMIC
	 * has no branch of its own and lands in the final else.
	 */
	public static final int SHARE_OFFICIAL = 0;
	/** 广场动态 */
	public static final int SHARE_SQUARE_DYNAMIC = 1;
	public static final int SHARE_PERSONAL = 2;
	
	/**
	 * 
	 * @param activity
	 * @param cid
	 *            直播id
	 * @param type
	 *            SHARE_OFFICIAL，SHARE_PERSONAL，SHARE_SQUARE_DYNAMIC
	 * @param from
	 *            0微信 1朋友圈 2 微博 3 qq
	 */
	public static void shareWeb(Activity activity, int cid, int type, int from,
			String title, String path) {
		// The thumbnail is built on every call, even when from matches no case, and the QQ branch
		// ignores it in favour of the raw path.
		Bitmap bitmap = null;
		if (!StringUtils.isEmpty(path)) {
			Bitmap bt = BitmapUtil.getBitmapFromUrl(path);
			bitmap = BitmapUtil.createBitmapThumbnail_WX(bt);
		} else {
			Bitmap bt = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.logo_share);
			bitmap = BitmapUtil.createBitmapThumbnail_WX(bt);
		}

		String url = "";
		// For example, type SHARE_OFFICIAL with cid 42 gives the official prefix followed by 42,
		// and a null title is replaced by that type's share title.
		if (type == SHARE_OFFICIAL) {

			url = SHARE_HOST_OFFICIAL + cid;
			if(title == null){
				title = ShareUtil.getShareTitle(type);
			}
		} else if (type == SHARE_PERSONAL) {

			url = SHARE_HOST_PERSONAL + cid;
			if(title == null){
				title = ShareUtil.getShareTitle(type);
			}
		} else {
			// Reached for any type other than official or personal; here the title is kept exactly
			// as passed, null included.
			url = "http://share.example/zjb-wx/fblife.html?id=" + cid;
		}
		// The description always comes from the type, whatever title was passed or defaulted
		// above.
		String content = ShareUtil.getShareTitle(type);
		MyLog.d(TAG, "title=" + title + ";content=" + url);

		// There is no default case, so an unknown from code returns without sharing or any
		// message.
		switch (from) {
		// 微信
		case SNSManager.SHARE_TYPE_WX_FRIENDS: {

			SNSManager.getInstance().shareWebPage(url, title, content, bitmap,
					SNSManager.SHARE_TYPE_WX_FRIENDS, "Web");
		}
			break;
		// 朋友圈
		case SNSManager.SHARE_TYPE_WX_TIMELINE: {

			SNSManager.getInstance().shareWebPage(url, title, content, bitmap,
					SNSManager.SHARE_TYPE_WX_TIMELINE, "Web");
		}
			break;
		// 微博
		case SNSManager.SHARE_TYPE_WB: {
			SNSManager.getInstance().shareWeiboWebPageMessage(activity, title,
					content, bitmap, url);
		}
			break;
		// qq
		case SNSManager.SHARE_TYPE_QQ: {

			// QQ receives the original image path string, which may be empty, rather than the
			// thumbnail bitmap.
			SNSManager.getInstance().shareToQQ(activity, url, title, content,
					path, 1);
		}
			break;
		}
	}
	
	
	
	/**
	 * Overload for a caller-built link: the title is used as given with no null default, and the
	 * description is always the official type's share title.
	 */
	public static void shareWeb(Activity activity,String url,int from,String title,String path){
		MyLog.d(TAG, "path = "+url); 
		Bitmap bitmap = null;
		if(!StringUtils.isEmpty(path)){
			Bitmap	bt = BitmapUtil.getBitmapFromUrl(path);
			bitmap = BitmapUtil.createBitmapThumbnail_WX(bt);
		}else{
			Bitmap	bt = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_share);
			bitmap = BitmapUtil.createBitmapThumbnail_WX(bt);
		}
		
		String content = ShareUtil.getShareTitle(SHARE_OFFICIAL);
		MyLog.d(TAG, "title="+title+";content="+content);
		
		switch (from) {
		//微信
		case SNSManager.SHARE_TYPE_WX_FRIENDS:
			SNSManager.getInstance().shareWebPage(url, title, content, bitmap, SNSManager.SHARE_TYPE_WX_FRIENDS,"Web");
			break;
		//朋友圈
		case SNSManager.SHARE_TYPE_WX_TIMELINE:
			SNSManager.getInstance().shareWebPage(url, title, content, bitmap, SNSManager.SHARE_TYPE_WX_TIMELINE, "Web");
			break;
		//微博
		case SNSManager.SHARE_TYPE_WB:
			SNSManager.getInstance().shareWeiboWebPageMessage(activity,title, content, bitmap, url);
			break;
		 // qq
        case SNSManager.SHARE_TYPE_QQ:
        	SNSManager.getInstance().shareToQQ(activity, url, title, content, path, 1);
        	break;
		}
	}
	
	/** 返回值true：可以进入分享页面，false：不可以进入分享页面 */
	public static boolean intoShare(Activity context,int shareMedia){
		// Stays false unless the matching client is reported installed.
		boolean toShare = false;
		MyLog.d(TAG, "intoShare");
		switch (shareMedia) {
		
		// Both WeChat targets fall through to one shared install check.
		case SNSManager.SHARE_TYPE_WX_FRIENDS://微信
		case SNSManager.SHARE_TYPE_WX_TIMELINE://朋友圈
			if(SNSManager.getInstance().isWXAppInstalled()){
				toShare = true;
			}else{
				Toast.makeText(context, "您未安装微信客户端，请先下载安装客户端。", Toast.LENGTH_LONG).show();
			}
			break;
		case SNSManager.SHARE_TYPE_WB://微博
			if(SNSManager.getInstance().isWeiboAppInstalled(context)){
				toShare = true;
			}else{
				Toast.makeText(context, "您未安装微博客户端，请先下载安装客户端。", Toast.LENGTH_LONG).show();
			}
			break;
		case SNSManager.SHARE_TYPE_QQ:
			if(SNSManager.getInstance().isQQAppInstalled(context)){
				toShare = true;
			}else{
				Toast.makeText(context, "您未安装QQ客户端，请先下载安装客户端。", Toast.LENGTH_LONG).show();
			}
			break;
		// Unknown codes are only logged; no toast is shown and false is returned.
		default:
			MyLog.d(TAG, "sharemedia 是 非法值："+shareMedia);
			break;
		}
		return toShare;
	}

}
