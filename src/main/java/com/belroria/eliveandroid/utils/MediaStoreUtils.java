/*
 * Turns a picked file's uri into a file path, reading it straight from file: uris and otherwise
 * asking the content resolver for the media store's data column.
 */
package com.belroria.eliveandroid.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUtils {

    /**
     * The file path of a picked file: a file: uri's path, or the media store's data column of a
     * content: uri; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and the cursor is closed in finally whether or not a row
            // exists.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
