/*
 * Migrates one entity table to its current layout by renaming it to temp_<table>, recreating it
 * from the entity's DDL, copying rows across and dropping the temporary table. The column list
 * comes from PersistenceHelper, and each column is first checked against the old table. New
 * columns are therefore filled with '', and columns no longer declared are dropped along with the
 * temporary table.
 */
package com.belroria.eliveandroid.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belroria.eliveandroid.utils.MyLog;

/**
 * 更新数据库
 */
public class onUpgradeUtil {
    private static onUpgradeUtil instance;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls build only one.
     */
    public synchronized static onUpgradeUtil getInstance() {
        if (instance == null) {
            instance = new onUpgradeUtil();
        }
        return instance;
    }

    /**
     * 通过临时表迁移数据，升级单张表的结构
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Class<?> tableClass) {

        String dbName = PersistenceHelper.getTableName(tableClass);
        //将旧表改名为临时表
        //修改表结构后，因为有data数据在，所以不能直接删除旧表
        final String TEMP_SQL_CREATE_TABLE_SUBSCRIBE = "alter table "
                + dbName
                + " rename to temp_" + dbName;

        //创建新表
        final String SQL_CREATE_TABLE_SUBSCRIBE = PersistenceHelper.getDDL(tableClass);
        //获取数据库表字段
        String[] columnNames = PersistenceHelper.getColumnNames(tableClass);
        StringBuffer olderBuffer = new StringBuffer();
        StringBuffer newBuffer = new StringBuffer();
        // Checked before the rename, so the lookup sees the old table. Example: declared columns
        // a, b, c with c absent from the old table give INSERT INTO t(a,b,c) SELECT a,b,'' FROM
        // temp_t.
        for (String columnName : columnNames) {
            newBuffer.append(columnName + ",");
            boolean include = checkColumnExist(db, dbName, columnName);
            if (include) {
                olderBuffer.append(columnName + ",");
            } else {
                olderBuffer.append("'',");
            }

        }
        String tabsOlder = olderBuffer.substring(0, olderBuffer.length() - 1);
        String tabsNew = newBuffer.substring(0, newBuffer.length() - 1);

        //将临时表的数据导入到更新后的表中
        final String INSERT_SUBSCRIBE = "INSERT INTO "
                + dbName
                + "(" + tabsNew + ") SELECT " + tabsOlder + " FROM temp_" + dbName + ";";
        //删除临时表
        final String DELETE_TEMP_SUBSCRIBE = "drop table if exists temp_" + dbName;

        //执行修改表名
        db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
        //创建新表
        db.execSQL(SQL_CREATE_TABLE_SUBSCRIBE);
        //拷贝数据
        db.execSQL(INSERT_SUBSCRIBE);
        //删除临时表
        db.execSQL(DELETE_TEMP_SUBSCRIBE);
    }

    //判断表字段是否存在
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //不取数据，只读取列信息
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = (cursor != null && cursor.getColumnIndex(columnName) != -1);
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
