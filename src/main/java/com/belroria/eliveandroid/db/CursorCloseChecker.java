/*
 * Wraps a cursor and, when the wrapper is garbage-collected without close() having been called,
 * logs an error carrying the stack trace captured at construction, which points to where the
 * leaking cursor was wrapped.
 */
package com.belroria.eliveandroid.db;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

public class CursorCloseChecker extends CursorWrapper {
	
	private static final String TAG = "CursorCloseChecker";
	
	private boolean isClosed = false;
	private Throwable throwable;
	
	public CursorCloseChecker(Cursor cursor) {
		super(cursor);
		this.throwable = new Throwable("Explicit termination method 'close()' not call!");
	}

	@Override
	public void close() {
		super.close();
		isClosed = true;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (!isClosed) {
				Log.e(TAG, "Cursor leaks", throwable);
			}
		} finally {
			super.finalize();
		}
	}
}
