/*
 * Defines integer message codes for the square feature's network operations. Most are offsets from
 * a 10000 base, and each operation usually gets a success and a failure code. Across the shown
 * constants every offset is distinct, so one switch can tell all of these results apart. The
 * unoffset SUCCESS, FAIL and FINISH codes sit far below that range.
 */
package com.belroria.eliveandroid.square.constant;

public class ProtocolConstant {
	/**
	 * Worked example: ActionList_SUCCESS is 10000 + 1070 = 11070, and ActionList_FAILURE is 11080.
	 */
	private static final int PROTOCOL_MSG_BASE = 10000;

	/**
	 * MyActionList codes (11071, 11082) sit right beside ActionList's (11070, 11080, 11081), so a
	 * new code must be checked against both groups.
	 */
	public static final int MyActionList_SUCCESS =  PROTOCOL_MSG_BASE + 1071;// 获取成功
	public static final int MyActionList_FAILURE =  PROTOCOL_MSG_BASE + 1082;// 获取失败
	public static final int ActionList_SUCCESS =       PROTOCOL_MSG_BASE + 1070;// 获取成功
	public static final int ActionList_FAILURE =  PROTOCOL_MSG_BASE + 1080;// 获取失败
	public static final int ActionList_FINISH =       PROTOCOL_MSG_BASE + 1081;// 获取完成

	public static final int OperationImage_SUCCESS =    PROTOCOL_MSG_BASE + 1050;// 获取成功
	public static final int OperationImage_FAILURE =  PROTOCOL_MSG_BASE + 1060;// 获取失败

	/**
	 * These three are absolute values (200 to 202), not offsets, so they cannot collide with the
	 * offset codes, which start at 11010.
	 */
	public static final int SUCCESS =  200;// 获取成功
	public static final int FAIL =  201;// 获取失败
	public static final int FINISH = 202;// 获取完成

	public static final int OperationAction_SUCCESS = PROTOCOL_MSG_BASE + 1010;// 添加成功
	public static final int OperationAction_FAILURE =  PROTOCOL_MSG_BASE + 1020;// 获取失败

	public static final int UploadActionImg_SUCCESS =  PROTOCOL_MSG_BASE + 1030;// 获取成功
	public static final int UploadActionImg_FAILURE =  PROTOCOL_MSG_BASE + 1040;// 获取失败

	//获取点赞
	public static final int ActionCollect_SUCCESS = PROTOCOL_MSG_BASE + 1090;  //获取成功
	public static final int ActionCollect_FAILURE = PROTOCOL_MSG_BASE + 1100;//获取失败
    //获取动态主页信息
	public static final int ActionHomepage_SUCCESS = PROTOCOL_MSG_BASE + 1110;  //获取成功
	public static final int ActionHomepage_FAILURE = PROTOCOL_MSG_BASE + 1120;//获取失败
	//直播间动作的实时查询  稍后进场
	public static final int ActionRealtime_SUCCESS = PROTOCOL_MSG_BASE + 1130;  //获取成功
	public static final int ActionRealtime_FAILURE = PROTOCOL_MSG_BASE + 1140;//获取失败
	//动作采集图片信息查询
	public static final int ActionEventdata_SUCCESS = PROTOCOL_MSG_BASE + 1150;  //获取成功
	public static final int ActionEventdata_FAILURE = PROTOCOL_MSG_BASE + 1160;//获取失败

	//动作路径信息查询
	public static final int ActionLocusdata_SUCCESS = PROTOCOL_MSG_BASE + 1170;  //获取成功
	public static final int ActionLocusdata_FAILURE = PROTOCOL_MSG_BASE + 1180;//获取失败

	//根据动作ID 查询所有照片信息
	public static final int ActionLocusdataQuery_SUCCESS = PROTOCOL_MSG_BASE + 1190;  //获取成功
	public static final int ActionLocusdataQuery_FAILURE = PROTOCOL_MSG_BASE + 1200;//获取失败
	
	//更新分享信息
	public static final int ActionShare_SUCCESS = PROTOCOL_MSG_BASE + 1210;  //获取成功
	public static final int ActionShare_FAILURE = PROTOCOL_MSG_BASE + 1220;//获取失败

	//动态/直播路径信息查询
	public static final int LiveActionQuery_SUCCESS = PROTOCOL_MSG_BASE + 1230;  //获取成功
	public static final int LiveActionQuery_FAILURE = PROTOCOL_MSG_BASE + 1240;//获取失败

	//获取路径
	public static final int ACQUIREPATH = PROTOCOL_MSG_BASE + 1250;

	//直播
	public static final int ActionLive_SUCCESS = PROTOCOL_MSG_BASE + 1280;  //获取成功
	public static final int ActionLive_FAILURE = PROTOCOL_MSG_BASE + 1290;//获取失败

	//获取背景音乐下载地址
	public static final int GetMusicDownload_SUCCESS = PROTOCOL_MSG_BASE + 1260;  //获取成功
	public static final int GetMusicDownload_FAILURE = PROTOCOL_MSG_BASE + 1270;//获取失败

	//获取软件下载地址
	public static final int GetSoftDownload_SUCCESS = PROTOCOL_MSG_BASE + 1300;  //获取成功
	public static final int GetSoftDownload_FAILURE = PROTOCOL_MSG_BASE + 1310;//获取失败

	//动作刷新
	public static final int ActionRefresh_SUCCESS =  PROTOCOL_MSG_BASE + 1261;// 获取成功
	public static final int ActionRefresh_FAILURE =  PROTOCOL_MSG_BASE + 1271;// 获取失败
	
	/**
	 * 11320 is the highest offset defined here.
	 */
	public static final int ToUpGrade = PROTOCOL_MSG_BASE + 1320;//通知更新
}
