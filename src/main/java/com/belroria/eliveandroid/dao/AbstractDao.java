package com.belroria.eliveandroid.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.db.CursorHelper;
import com.belroria.eliveandroid.db.PersistenceHelper;
import com.belroria.eliveandroid.entity.BaseEntity;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.SQLiteUtil;
import com.belroria.eliveandroid.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 持久层超类,提供了对应的数据对象持久到设备的方法<br>
 */
public class AbstractDao {
	private static final String TAG = AbstractDao.class.getSimpleName();

	private static Set<Class> tables = new HashSet<>();

	/**
	 * 获取实体对应数据库表的数据总条数
	 * @param clazz 实体
	 */
	public static int getCount(Class clazz) {
		int count = 0;
		Cursor cursor = null;
		try {
			// This method never calls checkTable, so a missing table throws inside the try. The
			// error is logged and 0 is returned, the same as for an empty table.
			cursor = Deeper.database.rawQuery("select count(*) ct from " + PersistenceHelper.getTableName(clazz), null);
			if (cursor != null && cursor.moveToFirst()) {
				count = CursorHelper.getInt(cursor, "ct");
			}
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return count;
	}

	/**
	 * 获取所有数据
     */
	public static <T> List<T> getAll(Class<T> clazz) {
		// checkTable throws a RuntimeException when the table is absent, so callers get an
		// exception rather than an empty list.
		checkTable(clazz);
		Cursor cursor = Deeper.database.query(PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz), null, null, null, null, null);
		return cursor != null ? buildResult(clazz, cursor) : null;
	}

	/**
	 * 根据规则获取数据
	 * this method is call {@link SQLiteDatabase#query(boolean, String, String[], String, String[], String, String, String, String)}
	 * @param whereClause where后的条件
	 * @param whereArgs ?的具体内容
     */
	public static <T> List<T> getAll(Class<T> clazz, boolean distinct, String whereClause, String[] whereArgs,
									 String groupBy, String having, String orderBy, String limit) {
		checkTable(clazz);
		Cursor cursor = Deeper.database.query(distinct, PersistenceHelper.getTableName(clazz),
				PersistenceHelper.getColumnNames(clazz), whereClause, whereArgs, groupBy, having, orderBy, limit);
		return cursor != null ? buildResult(clazz, cursor) : null;
	}
	
	/**
	 * Rows that fail to instantiate or map are logged and left out, so the list can be shorter
	 * than the cursor count. The cursor is always closed here.
	 */
	private static <T> List<T> buildResult(Class<T> clazz, Cursor cursor) {
		List<T> result =  new ArrayList<T>(cursor.getCount());
        if (cursor!=null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    T object = clazz.newInstance();
                    PersistenceHelper.mapping(object, cursor);
                    result.add(object);
                } catch (Exception e) {
					MyLog.printStackTrace(e);
                    MyLog.e(AbstractDao.class.getSimpleName(), e.getLocalizedMessage(), e);
                }
                // The cursor advances even after a failed row, so one bad row cannot stall the
                // loop.
                cursor.moveToNext();
            }
        }
        cursor.close();
		return result;
	}

	/**
	 * Matches on the identity column. Returns the first row, or null when nothing matches or
	 * mapping fails.
	 */
	public static <T> T getObject(Class<T> clazz, long id) {
		checkTable(clazz);
		Cursor cursor = Deeper.database.query(PersistenceHelper
				.getTableName(clazz), PersistenceHelper.getColumnNames(clazz),
				"identity=?", new String[]{String.valueOf(id)},
				null, null, null);
		T object = null;
		if (cursor.getCount() != 0 && cursor.moveToFirst()) {
			try {
				object = clazz.newInstance();
				PersistenceHelper.mapping(object, cursor);
			} catch (Exception e) {
				MyLog.printStackTrace(e);
				MyLog.e(AbstractDao.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		}
		cursor.close();
		return object;
	}

	/**
	 * When several rows match, only the first is mapped and the rest are ignored.
	 */
	public static <T> T getObject(Class<T> clazz, String whereClause, String[] whereArgs) {
		checkTable(clazz);
		Cursor cursor = Deeper.database.query(PersistenceHelper
						.getTableName(clazz), PersistenceHelper.getColumnNames(clazz),
				whereClause, whereArgs, null, null, null);
		T object = null;
		if (cursor.getCount() != 0 && cursor.moveToFirst()) {
			try {
				object = clazz.newInstance();
				PersistenceHelper.mapping(object, cursor);
			} catch (Exception e) {
				MyLog.printStackTrace(e);
				MyLog.e(AbstractDao.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		}
		cursor.close();
		return object;
	}

	/**
	 * The having clause is always null here, so groupBy can merge rows but never filter the
	 * groups.
	 */
	public static <T> T getObject(Class<T> clazz, String whereClause, String[] whereArgs,
								  String groupBy,String orderBy) {
		checkTable(clazz);
		Cursor cursor = Deeper.database.query(PersistenceHelper
						.getTableName(clazz), PersistenceHelper.getColumnNames(clazz),
				whereClause, whereArgs, groupBy, null, orderBy);
		T object = null;
		if (cursor.getCount() != 0 && cursor.moveToFirst()) {
			try {
				object = clazz.newInstance();
				PersistenceHelper.mapping(object, cursor);
			} catch (Exception e) {
				MyLog.printStackTrace(e);
				MyLog.e(AbstractDao.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		}
		cursor.close();
		return object;
	}

	/**
	 * 保存对象到数据库表
	 * this method is call {@link SQLiteDatabase#insertOrThrow(String, String, ContentValues)}
	 * @return this row's identity
     */
	public static long insert(BaseEntity entity) {
		// Only unsaved entities (identity <= 0) may be inserted. insertOrThrow throws on a
		// constraint failure instead of returning -1.
		if (entity.identity>0)
			throw new IllegalArgumentException("object.identity = " + entity.identity);

		checkTable(entity.getClass());
		ContentValues values = new ContentValues();
		PersistenceHelper.mapping(entity, values);
		long identity = Deeper.database.insertOrThrow(PersistenceHelper.getTableName(entity.getClass()), null, values);
		// The new row id is written back so later update and delete calls can find this row by
		// identity.
		entity.identity = identity;
		return identity;
	}

	/**
	 * update this object's row.
	 * this method is call {@link SQLiteDatabase#update(String, ContentValues, String, String[])}
	 * @param entity object
	 * @return affect lines
     */
	public static int update(BaseEntity entity) {
		// A positive identity is required. The result is 0 when no row has that identity, for
		// example after a delete.
		if (entity.identity<=0)
			throw new IllegalArgumentException("object.identity = " + entity.identity);

		checkTable(entity.getClass());
		ContentValues values = new ContentValues();
		PersistenceHelper.mapping(entity, values);
		int rowNum = Deeper.database.update(PersistenceHelper.getTableName(entity.getClass()), values,
				"identity=?", new String[]{String.valueOf(entity.identity)});
		MyLog.e(TAG, "update(): rowNum = " + rowNum + " | " + entity.toString());
		return rowNum;
	}

	/**
	 * 更新某张表中含XxxId字段值为xxxIdValue的数据,
	 * this method is call {@link SQLiteDatabase#update(String, ContentValues, String, String[])}
	 * @param entity 实体对象
	 * @param xxxId 列名
	 * @param xxxIdValue 待更新的值
	 * @return 该实体对应的表中被更新的行数
	 */
	public static int updateByXxxId(BaseEntity entity, String xxxId, String xxxIdValue) {
		if (entity == null || StringUtils.isEmpty(xxxId) || StringUtils.isEmpty(xxxIdValue))
			throw new IllegalArgumentException("updateByXxxId(): " +  entity + " " + xxxId + " " + xxxIdValue);

		// The column name goes into the clause text and only the value is bound, so xxxId must be
		// a real column of the table.
		String whereClause = String.format("%s=?", xxxId);
		checkTable(entity.getClass());
		ContentValues values = new ContentValues();
		PersistenceHelper.mapping(entity, values);
		int rowNum = Deeper.database.update(PersistenceHelper.getTableName(entity.getClass()), values, whereClause, new String[]{xxxIdValue});
		MyLog.e(TAG, "update(): rowNum = " + rowNum + " | " + entity.toString());
		return rowNum;
	}

	/**
	 * delete the line row
	 * this method is call {@link SQLiteDatabase#delete(String, String, String[])}
	 * @param object the entity match the table
	 * @return affect lines
     */
	public static int delete(BaseEntity object) {
		// The table check runs before the identity check, so a missing table is reported even when
		// identity is also invalid.
		checkTable(object.getClass());
		if (object.identity<=0)
			throw new IllegalArgumentException("object.identity = " + object.identity);

		return Deeper.database.delete(PersistenceHelper.getTableName(object.getClass()), "identity=?",
				new String[]{String.valueOf(object.identity)});
	}

	/**
	 * delete the line row
	 * this method is call {@link SQLiteDatabase#delete(String, String, String[])}
	 * @param clazz the entity match the table
	 * @return affect lines
     */
	public static int delete(Class clazz, long identity) {
		checkTable(clazz);
		if (identity<=0)
			throw new IllegalArgumentException("identity = " + identity);

		return Deeper.database.delete(PersistenceHelper.getTableName(clazz), "identity=?",
				new String[]{String.valueOf(identity)});
	}

	/**
	 * 删除某张表中含XxxId字段值为xxxIdValue的数据,
	 * this method is call {@link SQLiteDatabase#delete(String, String, String[])}
	 * @param entity 实体对象
	 * @param xxxId 列名
	 * @param xxxIdValue 待删除数据的该列值
	 * @return 该实体对应的表中被删除的行数
	 */
	public static int deleteByXxxId(BaseEntity entity, String xxxId, String xxxIdValue) {
		if (entity == null || StringUtils.isEmpty(xxxId) || StringUtils.isEmpty(xxxIdValue))
			throw new IllegalArgumentException("deleteByXxxId(): " +  entity + " " + xxxId + " " + xxxIdValue);

		checkTable(entity.getClass());
		String whereClause = String.format("%s=?", xxxId);
		return Deeper.database.delete(PersistenceHelper.getTableName(entity.getClass()), whereClause, new String[]{xxxIdValue});
	}

	/**
	 * check the table, throws if it does not exist
	 */
	public static void checkTable(Class clazz) {
		if (!SQLiteUtil.isTableExist(Deeper.database, PersistenceHelper.getTableName(clazz))) {
			String msg = clazz.getSimpleName() + " 对应的表不存在";
			throw new RuntimeException(msg);
		}
	}

	/**
	 * 在一个事务中批量插入, 出现异常时整体回滚
	 *
	 * @param entityList
	 * @return false when the batch was rolled back
	 */
	public static boolean batchInsertByTransaction(List<BaseEntity> entityList) {
		// A null or empty list returns before any transaction is opened.
		if (entityList == null || entityList.size() == 0) return true;
		int inserted = 0;
        Deeper.database.beginTransaction();
        try{
            for (BaseEntity entity : entityList) {
                insert(entity);
                inserted++;
            }
            // This is reached only if every insert succeeded. Otherwise endTransaction rolls back
            // all inserts, the failure is logged and false returned.
            Deeper.database.setTransactionSuccessful();
            return true;
        } catch (Exception e){
			MyLog.e(TAG, "batch Insert By Transaction Failed! " , e);
			// The rows inserted before the failure are rolled back: their entities are unsaved again.
			for (int i = 0; i < inserted; i++) {
				entityList.get(i).identity = 0;
			}
			return false;
        } finally{
            Deeper.database.endTransaction();
        }
	}

	/**
	 * 事务性批量按 identity 更新, 出现异常时整体回滚
	 * 按xxxId列更新可使用 batchUpdateByTransactionWithXxxId
	 *
	 * @param entityList
	 * @return false when the batch was rolled back
	 */
	public static boolean batchUpdateByTransaction(List<BaseEntity> entityList) {
		// With no null check, a null list throws inside the try and rolls back. Any entity with
		// identity <= 0 rolls back the whole batch.
		Deeper.database.beginTransaction();
		try {
			for (BaseEntity entity : entityList) {
				update(entity);
			}
			Deeper.database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			return false;
		} finally {
			Deeper.database.endTransaction();
		}
	}

	/**
	 * 事务性批量更新 某张带xxxId的表中的多条数据.<br><br>
	 *
	 * 如果出现异常,将直接回滚。
	 *
	 * @param entityList 待更新的实体List
	 * @param xxxId 这对应列的名字
	 * @return false when the batch was rolled back
	 */
	public static boolean batchUpdateByTransactionWithXxxId(List<BaseEntity> entityList, String xxxId) {
		Deeper.database.beginTransaction();
		try {
			for (BaseEntity entity : entityList) {
				// A null value here makes updateByXxxId throw, which rolls back the entire batch.
				String xxxIdValue = getValueOfXxxId(entity, xxxId);
				updateByXxxId(entity, xxxId, xxxIdValue);
			}
			Deeper.database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			return false;
		} finally {
			Deeper.database.endTransaction();
		}
	}

	/**
	 * getField sees only public fields, including inherited ones. Only int and String fields are
	 * supported; an int 42 becomes "42". Returns null when the field is missing or cannot be read.
	 */
	private static String getValueOfXxxId(BaseEntity entity, String xxxId) {
		Class cls = entity.getClass();
		try {
			Field field = cls.getField(xxxId);
			Class<?> filedType = field.getType();
			if (filedType.equals(int.class)) {
				return String.valueOf(field.getInt(entity));
			} else if (filedType.equals(String.class)) {
				return (String) field.get(entity);
			} else {
				throw new RuntimeException("getValueOfXxxId() 仅支持 int 与 String 两种类型");
			}
		} catch (NoSuchFieldException e) {
			MyLog.printStackTrace(e);
		} catch (IllegalAccessException e) {
			MyLog.printStackTrace(e);
		}
		return null;
	}
}
