/*
 * Static readers that fetch one column of the cursor's current row by column name, and return a
 * default instead of the stored value when that column is NULL: an empty byte array, false, 0 or
 * an empty string.
 */
package com.belroria.eliveandroid.db;

import android.database.Cursor;

public class CursorHelper {
		
		private static final String TAG = CursorHelper.class.getSimpleName();

		/**
		 * The cursor must already be positioned on a row; these methods never move it.
		 */
		public static byte[] getBlob(Cursor cursor, String table_field) {
			byte[] result = "".getBytes();
			if (!cursor.isNull(cursor.getColumnIndex(table_field))) {
				result = cursor.getBlob(cursor.getColumnIndex(table_field));
			}
			return result;
		}
		
		public static boolean getBoolean(Cursor cursor, String table_field) {
			boolean result = false;
			if (!cursor.isNull(cursor.getColumnIndex(table_field))) {
				// Only a stored 1 counts as true; 0, 2 or -1 all read as false.
				result = cursor.getInt(cursor.getColumnIndex(table_field)) == 1 ? true : false;
			}
			return result;
		}

		public static int getInt(Cursor cursor, String table_field) {
			int result = 0;
			if (!cursor.isNull(cursor.getColumnIndex(table_field))) {
				result = cursor.getInt(cursor.getColumnIndex(table_field));
			}
			return result;
		}

		public static long getLong(Cursor cursor, String table_field) {
			long result = 0;
			if (!cursor.isNull(cursor.getColumnIndex(table_field))) {
				result = cursor.getLong(cursor.getColumnIndex(table_field));
			}
			return result;
		}


		public static String getString(Cursor cursor, String table_field) {
			String result = "";
			if (!cursor.isNull(cursor.getColumnIndex(table_field))) {
				result = cursor.getString(cursor.getColumnIndex(table_field));
			}
			return result;
		}
		
		
}
