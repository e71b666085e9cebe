/*
 * Helpers for an Android SQLiteDatabase. One checks whether a table exists by looking up its name
 * in sqlite_master. The other empties a table and resets its AUTOINCREMENT counter, so new rows
 * are numbered from 1 again.
 */
package com.belroria.eliveandroid.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteUtil {

	private static final String TAG = "SQLiteUtil";

	public static boolean isTableExist(SQLiteDatabase database, String tableName) {
		String sql = "SELECT * FROM sqlite_master WHERE type='table' AND name=?";
		// The table name is passed as a bound argument, not pasted into the SQL.
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(tableName) });
		int result = 0;
		try {
			result = cursor.getCount();
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Only exactly one matching row counts as existing. A failed count leaves result at 0,
		// which gives false.
		if (result != 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 清空数据表,重置自动增长id
	 * 
	 * @param db
	 * @param tableName
	 */
	public static void clearTableData(SQLiteDatabase db, String tableName) {
		// Both statements run in one transaction, so the row delete and the counter reset are
		// committed together.
		db.beginTransaction();
		db.execSQL("DELETE FROM " + tableName);
		db.execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name=?", new String[] { tableName });
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
