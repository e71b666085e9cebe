/*
 * Wrappers that show short or long Android toasts. The text comes from a literal string or a
 * string resource. The variants that take a literal string, and the long-toast variants, center
 * the toast on screen. The resource-id variants that take format arguments resolve the text
 * through StringUtils.getStringByKey and keep the default position.
 */
package com.belroria.eliveandroid.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * showtime is passed straight to Toast.makeText as the duration, such as Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void showToast(Context mContext, int showtime, int Stringid,
			Object... object) {
		Toast.makeText(
				mContext,
				StringUtils.getStringByKey(mContext, Stringid, object),
				showtime).show();
	}

	public static void showToast(final Context mContext, int Stringid,
			Object... object) {
		Toast.makeText(mContext,
				StringUtils.getStringByKey(mContext, Stringid, object),
				Toast.LENGTH_SHORT).show();
	}

	public static void showStringToast(final Context mContext,
			int showtime, String showstring) {
		Toast toast = Toast.makeText(mContext, showstring, showtime);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showStringToast(final Context mContext,
			String showstring) {
		Toast toast = Toast.makeText(mContext, showstring, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showStringToast(final Context mContext,
			int strId) {
		// Unlike the other short variants that take a string, this one leaves the toast at its
		// default position.
		Toast.makeText(mContext, mContext.getResources().getString(strId),
				Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(final Context mContext, String showString) {
		Toast toast = Toast.makeText(mContext, showString, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showLongToast(final Context mContext, int strId) {
		Toast toast = Toast.makeText(mContext, mContext.getResources()
				.getString(strId), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
