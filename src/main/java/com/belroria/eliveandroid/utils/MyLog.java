/*
 * Thin static wrappers that pass each message, through String.valueOf, to the matching
 * android.util.Log level.
 */
package com.belroria.eliveandroid.utils;

import android.util.Log;

/**
 * The app's log: every level goes to android.util.Log.
 */
public class MyLog {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text null, since Log needs a non-null
		// message.
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void printStackTrace(Throwable tr) {
		Log.w("MyLog", tr);
	}
}
