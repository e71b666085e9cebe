package com.belroria.eliveandroid.square.constant;

/**
 * Alpha values on the 0-255 scale: 76/255 is about 0.30 and 71/255 about 0.28.
 */
public class Define {
	//PRESS ~30%
	public static final int PRESSALPHA = 76;
	//NO PRESS 100%
	public static final int ENABLEDALPHA = 255;
	//NOT ENABLED ~28%
	public static final int NOTENABLEDALPHA = 71;
	//TRANS
	public static final int TRANSPARENT=30;
}
