package com.belroria.eliveandroid;

import com.belroria.eliveandroid.square.constant.ActionConstant;

/**
 * Folders on the SD card.
 */
public class Constant {
	/** Camera output. */
	public static final String PIC_IMAGE = ActionConstant.ROOTDIR + "/pic_image";
	/** Cropped heads before upload. */
	public static final String HEAD = ActionConstant.ROOTDIR + "/head";
	/** Temporary files of uploads. */
	public static final String TEMFFILE = ActionConstant.TEMFFILE;
}
