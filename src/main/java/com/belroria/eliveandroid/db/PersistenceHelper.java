/*
 * Reflection-based mapping between entity classes and SQLite: the @Table annotation names the
 * table, and each public field carrying @Column becomes a column whose name is the field name
 * converted to snake case. getDDL builds the CREATE statement from those fields. The two mapping
 * overloads copy values in each direction, from a cursor row into an object and from an object
 * into ContentValues, using the same name conversion so both ends agree.
 */
package com.belroria.eliveandroid.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.eliveandroid.annotation.Column;
import com.belroria.eliveandroid.annotation.Table;
import com.belroria.eliveandroid.utils.MyLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersistenceHelper {

	private static final String TAG = PersistenceHelper.class.getSimpleName();

	public static String getTableName(Class<?> cls) {
		Table table = cls.getAnnotation(Table.class);
		if (table != null) {
			return table.value();
		} else {
			// Every entity passed here must carry @Table; otherwise table creation and migration
			// stop with this exception.
			throw new IllegalStateException("Need Table Annotation!");
		}
	}

	public static String[] getColumnNames(Class<?> cls) {
		List<String> columns = new ArrayList<String>();
		Field[] fields = cls.getFields();
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			if (column != null)
				columns.add(getColumnName(field.getName()));
		}
		return columns.toArray(new String[columns.size()]);
	}

	/**
	 * Each uppercase letter becomes an underscore plus its lowercase form, so "tableVersion" gives
	 * "table_version", and a leading capital gives a leading underscore, as in "Name" to "_name".
	 */
	private static String getColumnName(String fieldname) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fieldname.length(); ++i) {
			char c = fieldname.charAt(i);
			if (Character.isUpperCase(c)) {
				sb.append('_');
			}
			sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}

	public static String getDDL(Class<?> cls) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("CREATE TABLE IF NOT EXISTS  %s (",
				getTableName(cls)));

		boolean first = true;
		// The first flag puts commas only between column definitions. A field named identity
		// becomes the autoincrement primary key; for fields identity and className the body reads
		// "identity INTEGER PRIMARY KEY AUTOINCREMENT,class_name TEXT".
		for (Field field : cls.getFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				if (first) {
					first = false;
				} else {
					sb.append(",");
				}
				if(field.getName().equals("identity")){
					sb.append("identity INTEGER PRIMARY KEY AUTOINCREMENT");
				}else{
					Class<?> type = field.getType();
					String tableColumnName = getColumnName(field.getName());
					sb.append(tableColumnName);
					
					if (type.equals(int.class) || type.equals(long.class)) {
						sb.append(" INTEGER"); 
					} else if (type.equals(boolean.class)) {
						sb.append(" INTEGER");
					} else if (type.equals(Calendar.class)) {
						sb.append(" INTEGER");
					} else if (type.equals(Date.class)) {
						sb.append(" INTEGER");
					} else if (type.equals(String.class)) {
						sb.append(" TEXT");
					}else if (type.equals(float.class)) {
						sb.append(" REAL");
					} else if (type.equals(double.class)) {
						sb.append(" REAL");
					}else {
						// Types not listed above leave the column name without a declared type.
						assert false;
					}
				}
			}
		}
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Fills the object's annotated fields from the cursor's current row, so the cursor must
	 * already be on a row. Values are read by field type: booleans are true only for 1, Calendar
	 * and Date are built from a millisecond long, and a NULL string becomes an empty string.
	 */
	public static <T> void mapping(T o, Cursor c) {

		Field[] fields = o.getClass().getFields();
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				Class<?> type = field.getType();
				String columnName = getColumnName(field.getName());
				int columnIndex = c.getColumnIndex(columnName);
				try {
					if (type.equals(Calendar.class)) {
						Calendar calendar = Calendar.getInstance();
						long value = c.getLong(columnIndex);
						calendar.setTimeInMillis(value);
						field.set(o, calendar);
					} else if (type.equals(Date.class)) {
						long value = c.getLong(columnIndex);
						field.set(o, new Date(value));
					} else if (type.equals(int.class)) {
						int value = c.getInt(columnIndex);
						field.setInt(o, value);
					} else if (type.equals(long.class)) {
						long value = c.getLong(columnIndex);
						field.setLong(o, value);
					} else if (type.equals(boolean.class)) {
						boolean value=
								c.getInt(columnIndex) == 1;
						field.setBoolean(o, value);
					} else if (type.equals(float.class)) {
						float value = c.getFloat(columnIndex);
						field.setFloat(o, value);
					} else if (type.equals(double.class)) {
						double value = c.getDouble(columnIndex);
						field.setDouble(o, value);
					} else if (type.equals(String.class)) {
						String value = c.getString(columnIndex);
						if (value == null) {
							value = "";
						}
						field.set(o, value);
					}
				} catch (Exception e) {
					MyLog.printStackTrace(e);
					MyLog.e(TAG, "RO-Mapping failed.", e);
				}
			}
		}
	}

	public static <T> void mapping(T o, ContentValues values) {
		Field[] fields = o.getClass().getFields();
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			String fieldName = field.getName();
			// identity is left out so the database assigns it through AUTOINCREMENT.
			if (column != null && !fieldName.equals("identity")) 
			{
				String columnName = getColumnName(fieldName);
				Class<?> type = field.getType();
				try {
					if (type.equals(int.class)) {
						values.put(columnName, field.getInt(o));
					} else if (type.equals(long.class)) {
						values.put(columnName, field.getLong(o));
					} else if (type.equals(boolean.class)) {
						values.put(columnName, field.getBoolean(o));
					} else if (type.equals(float.class)) {
						values.put(columnName, field.getFloat(o));
					} else if (type.equals(double.class)) {
						values.put(columnName, field.getDouble(o));
					} else if (type.equals(String.class)) {
						values.put(columnName, (String) field.get(o));
					} else if (type.equals(Calendar.class)) {
						Calendar value = (Calendar) field.get(o);
						// A null Calendar or Date puts no entry, so that column is absent from the
						// values rather than set to NULL.
						if (value != null) {
							values.put(columnName, value.getTimeInMillis());
						}
					} else if (type.equals(Date.class)) {
						Date value = (Date) field.get(o);
						if (value != null) {
							values.put(columnName, value.getTime());
						}
					}
				} catch (Exception e)
				{
					MyLog.printStackTrace(e);
					MyLog.e(TAG, "OR-Mapping failed.", e);
				}
			}
		}
	}
}
