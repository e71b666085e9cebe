/*
 * Builds a bottom sheet of tappable text rows in code: builder creates the outer column, the items
 * column and a cancel row, and wraps them in a dialog from DialogUtils.getDialog. addSheetItem
 * appends rows that dismiss the dialog before calling their listener, and show displays it.
 * builder must run first, since every other method uses the dialog and items fields it sets.
 */
package com.belroria.eliveandroid.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.DialogUtils;

/**
 * A sheet of choices across the bottom of the screen, with a cancel row under them. Built as a
 * chain: new ActionSheetDialog(context).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		/**
		 * A hex string that Color.parseColor turns into the row's text color.
		 */
		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/** which counts the items from 1. */
		void onClick(int which);
	}

	private final Context context;
	private LinearLayout items;
	private Dialog dialog;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(Color.WHITE);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		sheet.addView(items);
		TextView cancel = row(context.getString(R.string.action_sheet_cancel), Color.DKGRAY);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sheet.addView(cancel);
		dialog = DialogUtils.getDialog(context, sheet);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Numbered when added, from the current row count, so the first item gets 1 and the second
		// 2; the cancel row is not in items and never counts.
		final int which = items.getChildCount() + 1;
		// A null color falls back to Blue.
		TextView item = row(text, Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		items.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView row(String text, int color) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER);
		// Every row, cancel included, spans the width with a height of 48 passed through
		// DensityUtil.dip2px; setTextSize(18) is in sp.
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 48)));
		return row;
	}
}
