/*
 * showDialog makes a plain dialog without a title around the view. getDialog builds one the same
 * way, then pins its window to the bottom at full width and at the content's height.
 */
package com.belroria.eliveandroid.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialogs holding a given view, without a title; the caller shows them.
 */
public class DialogUtils {

	/**
	 * A dialog across the bottom of the screen, as the pickers use.
	 */
	public static Dialog getDialog(Context context, View view) {
		Dialog dialog = showDialog(context, view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * A dialog in the middle of the screen.
	 */
	public static Dialog showDialog(Context context, View view) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, since Android rejects a window feature request once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}
}
