/*
 * Creates and upgrades the app's SQLite schema from a fixed list of entity classes, tracking a
 * version string per class in the t_entity_version table. On first creation every table is created
 * and the current versions are recorded. On upgrade the recorded versions are compared with the
 * built-in table: classes whose version changed, or whose table already exists without a record,
 * are migrated through onUpgradeUtil, and missing tables are created. Table names and DDL come
 * from PersistenceHelper, and afterwards the version table is rewritten to match.
 */
package com.belroria.eliveandroid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belroria.eliveandroid.entity.DictData;
import com.belroria.eliveandroid.entity.EntityVersion;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.entity.User;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.SQLiteUtil;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Must stay the same length as ENTITIES_version_table, which insertEntityVersion enforces, and
     * hold each class named there, because getClassByName resolves names only against this array.
     */
    private static final Class<?>[] ENTITIES = new Class<?>[]{EntityVersion.class, User.class, DictData.class, FriendsEntity.class};   //实体类数组
    /**
     * Pairs of class simple name and table version; raising a class's version here is what makes
     * the next onUpgrade migrate that table.
     */
    private static final String[][] ENTITIES_version_table = new String[][]{{EntityVersion.class.getSimpleName(), "10"},
            {User.class.getSimpleName(), "11"},
            {DictData.class.getSimpleName(), "10"},
            {FriendsEntity.class.getSimpleName(), "10"}};
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        insertEntityVersion(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade_do(db, oldVersion, newVersion);
    }

    /**
     * Example: if the stored row for User says "10" while this table says "11", only User is
     * migrated; the other three classes match and are left alone.
     */
    private void onUpgrade_do(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (SQLiteUtil.isTableExist(db, "t_entity_version")) {
            Map<String, String> oldEntityVersions = getAllEntityVersion(db);

            for (int i = 0; i < ENTITIES_version_table.length; i++) {
                String className = ENTITIES_version_table[i][0];
                String tableVersion = ENTITIES_version_table[i][1];
                Class<?> clazz = getClassByName(className);
                if (oldEntityVersions.containsKey(className)) {
                    if (!oldEntityVersions.get(className).equals(tableVersion)) {
                        onUpgradeUtil.getInstance().onUpgrade(db, oldVersion, newVersion, clazz);
                    }
                } else if (!SQLiteUtil.isTableExist(db, PersistenceHelper.getTableName(clazz))) {
                    createTable(db, clazz);
                } else {
                    onUpgradeUtil.getInstance().onUpgrade(db, oldVersion, newVersion, clazz);
                }
            }
            updateEntityVersion(db);
        } else {
            createTable(db, EntityVersion.class);
            insertEntityVersion(db, true);
            onUpgrade_do(db, oldVersion, newVersion);
        }
    }

    /**
     * 创建单张表
     *
     * @param db
     * @param cls
     */
    private void createTable(SQLiteDatabase db, Class<?> cls) {
        db.execSQL(PersistenceHelper.getDDL(cls));
    }

    /**
     * 创建数据库表
     *
     * @param db
     */
    private void createTables(SQLiteDatabase db) {
        try {
            // All DDL runs in one transaction; a failure is logged and swallowed, so onCreate
            // still goes on to record versions.
            db.beginTransaction();
            for (Class<?> cls : DatabaseHelper.ENTITIES) {
                db.execSQL(PersistenceHelper.getDDL(cls));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            MyLog.printStackTrace(e);
            MyLog.e(TAG, "Create Database Failed! ", e);
        }
    }

    /**
     * 将数组ENTITIES_version_table的版本信息插入到t_entity_version表中
     *
     * @param db
     * @param onUpdate 为true时所有表版本都记为"10"
     */
    private void insertEntityVersion(SQLiteDatabase db, boolean onUpdate) {
        if (ENTITIES.length != ENTITIES_version_table.length) {
            String msg = "ENTITIES 和 ENTITIES_version_table 数组长度不一致";
            MyLog.e(TAG, msg);
            throw new RuntimeException(msg);
        }

        db.beginTransaction();

        for (int i = 0; i < ENTITIES_version_table.length; i++) {
            String className = ENTITIES_version_table[i][0];
            String sql = String.format("INSERT INTO t_entity_version (class_name, table_version) VALUES ('%s', '%s')",
                    className, onUpdate ? "10" : ENTITIES_version_table[i][1]);
            db.execSQL(sql);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 在表更新后，清空表版本记录并重新写入当前版本
     *
     * @param db
     */
    private void updateEntityVersion(SQLiteDatabase db) {
        // Clearing first keeps exactly one row per class, since insertEntityVersion appends
        // without checking for existing rows.
        SQLiteUtil.clearTableData(db, "t_entity_version");
        insertEntityVersion(db, false);
    }

    /**
     * 获取所有表版本信息记录
     *
     * @param db
     */
    private Map<String, String> getAllEntityVersion(SQLiteDatabase db) {
        String sql = String.format("SELECT * FROM %s", "t_entity_version");
        Cursor cursor = db.rawQuery(sql, null);
        Map<String, String> resultSet = new HashMap<>();
        // An empty table yields an empty map; if a class name appears twice, the later row wins.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    EntityVersion object = new EntityVersion();
                    object.className = cursor.getString(cursor.getColumnIndex("class_name"));
                    object.tableVersion = cursor.getString(cursor.getColumnIndex("table_version"));
                    resultSet.put(object.className, object.tableVersion);
                } catch (Exception e) {
                    MyLog.printStackTrace(e);
                    MyLog.e(TAG, "getAllEntityVersion(): sql error");
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return resultSet;
    }


    /**
     * Returns null when no entity's simple name matches.
     */
    private Class<?> getClassByName(String className) {
        for (int i = 0; i < ENTITIES.length; i++) {
            if (ENTITIES[i].getSimpleName().equals(className))
                return ENTITIES[i];
        }
        return null;
    }
}
