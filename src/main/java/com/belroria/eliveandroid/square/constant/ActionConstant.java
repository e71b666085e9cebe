/*
 * Holds request codes, list-action codes, the image limit, storage paths under the SD card root,
 * and one shared thread pool used across the square feature.
 */
package com.belroria.eliveandroid.square.constant;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.utils.FileUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActionConstant {

	public static final int CHOOSE_PHOTO = 0x002;// 打开相册
	public static final int LOADMORE = 0x002;// 加载
	public static final int REFRESH = 0x001;// 刷新

	public static final int MAX_IMG_SIZE = 9;
	public static final int RESULT_IMG = 200;// 图片回传

	public static final int COLLECT = 3;// 收藏
	public static final int MANAGER = 4;// 管理
	public static final int SHARE = 5;// 分享

	/**
	 * Evaluated once when the class initialises, from FileUtils.getSDcardRoot() and
	 * Deeper.app_identity.
	 */
	public static final String ROOTDIR = FileUtils.getSDcardRoot() + "/" + Deeper.app_identity;// 根目录

	public static final String TEMFFILE = ROOTDIR + "/temp_file";// 文件目录

	/**
	 * One pool of 10 threads per process, created on first use of this class and not shut down
	 * here.
	 */
	public static ExecutorService ex = Executors.newFixedThreadPool(10);// 线程池
		
}
