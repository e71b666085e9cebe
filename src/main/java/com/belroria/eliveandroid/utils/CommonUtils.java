/*
 * Small Android helpers: a connectivity check, and a dp conversion that passes through to
 * DensityUtil.
 */
package com.belroria.eliveandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

	/**
	 * True when a network is connected.
	 */
	public static boolean hasNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, int dp) {
		return DensityUtil.dip2px(context, dp);
	}
}
