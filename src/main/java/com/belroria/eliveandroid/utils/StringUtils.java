/*
 * String checks and resource formatting; isValid is simply the negation of isEmpty, so a string of
 * spaces counts as valid.
 */
package com.belroria.eliveandroid.utils;

import android.content.Context;

public class StringUtils {

	/**
	 * null or "" is empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isValid(String str) {
		return !isEmpty(str);
	}

	/**
	 * The string resource, formatted with args.
	 */
	public static String getStringByKey(Context context, int resId, Object... args) {
		return context.getString(resId, args);
	}
}
