/*
 * Checks the SQLite helper three ways. A fresh database gets the four tables and records per-class
 * table versions in `t_entity_version`. Reopening at a higher version rebuilds a table whose
 * recorded version differs and keeps its rows. `AbstractDao` batch writes are all-or-nothing. Each
 * helper is opened on its own file name so the create and upgrade cases never share a database.
 */
package com.belroria.eliveandroid.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belroria.eliveandroid.dao.AbstractDao;
import com.belroria.eliveandroid.entity.BaseEntity;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.utils.SQLiteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createMakesTheFourTablesAndRecordsTheirVersions() {
        // Opening a new file runs table creation. The test expects the `User` row to record "11"
        // and the `FriendsEntity` row to record "10".
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "create.db", 1).getWritableDatabase();
        for (String table : new String[]{"t_entity_version", "t_user", "t_dict_data", "t_friends"}) {
            assertTrue(table, SQLiteUtil.isTableExist(db, table));
        }
        assertEquals("11", version(db, "User"));
        assertEquals("10", version(db, "FriendsEntity"));
    }

    @Test
    public void aTableWhoseListedVersionChangedIsRebuiltKeepingItsRows() {
        // Opened at version 1 first so the file exists, then altered by hand to look like an older
        // install.
        SQLiteDatabase old = new DatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade.db", 1).getWritableDatabase();
        // The user table as an older version had it: no devicename column, recorded as "10".
        old.execSQL("DROP TABLE t_user");
        old.execSQL("CREATE TABLE t_user (identity INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT, userid TEXT, status INTEGER)");
        ContentValues row = new ContentValues();
        row.put("nick", "老王");
        row.put("userid", "42");
        row.put("status", 0);
        old.insert("t_user", null, row);
        // The mismatch between this "10" and the "11" the create test shows is what should make
        // the upgrade rebuild `t_user`.
        old.execSQL("UPDATE t_entity_version SET table_version='10' WHERE class_name='User'");
        // Closed so that the next helper opens the file again and its upgrade path runs.
        old.close();

        // Version 2 on the same file triggers the upgrade. Selecting `devicename` fails if the
        // column was not added, and the row count of 1 shows the old row was copied, not lost or
        // duplicated.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade.db", 2).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT nick, userid, devicename FROM t_user", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("老王", c.getString(0));
        assertEquals("42", c.getString(1));
        c.close();
        assertEquals("11", version(db, "User"));
    }

    @Test
    public void aFailedBatchSavesNothingAndSaysSo() {
        FriendsEntity fresh = new FriendsEntity("1", "10002", "阿华", "", "2026-11-01 10:00:00", 3);
        FriendsEntity saved = new FriendsEntity("2", "10003", "旅行家老张", "", "2026-11-03 10:00:00", 1);
        saved.identity = 7; // already has a row, so it can't be inserted
        // Taken as a baseline instead of assuming an empty friends table.
        int rows = AbstractDao.getCount(FriendsEntity.class);
        // The second entity already has identity 7, so the batch fails. Because it runs in one
        // transaction, the earlier insert of `fresh` must roll back too.
        assertFalse(AbstractDao.batchInsertByTransaction(Arrays.<BaseEntity>asList(fresh, saved)));
        assertEquals(rows, AbstractDao.getCount(FriendsEntity.class));
        // After the rollback, `fresh` must still have identity 0, so it carries no id for a row
        // that does not exist.
        assertEquals(0, fresh.identity);
        // `fresh` has no row, so a batch update has nothing to match and reports false.
        assertFalse(AbstractDao.batchUpdateByTransaction(Arrays.<BaseEntity>asList(fresh)));
        // The same entity inserts once it is batched alone, adding exactly one row.
        assertTrue(AbstractDao.batchInsertByTransaction(Arrays.<BaseEntity>asList(fresh)));
        assertEquals(rows + 1, AbstractDao.getCount(FriendsEntity.class));
    }

    /**
     * Returns the recorded version for one class name and asserts there is exactly one row, so a
     * duplicated record also fails.
     */
    private static String version(SQLiteDatabase db, String cls) {
        Cursor c = db.rawQuery("SELECT table_version FROM t_entity_version WHERE class_name=?", new String[]{cls});
        try {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
