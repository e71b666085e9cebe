/*
 * Reads and writes the User record. addUser stamps both dates with one millisecond time before
 * inserting. getUser returns the first t_user row whose status is 0, or null if there is none.
 * Columns are mapped by hand in forNextCursor rather than through PersistenceHelper, so a new User
 * field must be added there to be loaded.
 */
package com.belroria.eliveandroid.dao;

import android.database.Cursor;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.entity.User;
import com.belroria.eliveandroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends AbstractDao {
	private static final String TAG = UserDao.class.getSimpleName();

	private static long _insert(User user) {
		return insert(user);
	}

	private static int _update(User user) {
		return update(user);
	}

	/**
	 * 保存一个用户信息
	 */
	public synchronized static long addUser(User user) {
		// Both dates share one value, so a new user starts with updateDate equal to createDate.
		user.createDate = DateUtil.getTimeMillis();
		user.updateDate = user.createDate;
		return _insert(user);
	}

	/**
	 * 更新用户个人信息
	 */
	public synchronized static void updateUser(final User user) {
		_update(user);
	}
	
	/**
	 * 获取 status 为 0 的用户信息
	 */
	public static User getUser() {
		checkTable(User.class);

		// A null column array selects every column; the status filter is bound as the string "0".
		Cursor cursor = Deeper.database.query("t_user", null, "status=?",
				new String[] { "0" }, null, null, null);
		List<User> userList = new ArrayList<User>();
		forNextCursor(userList, cursor);
		if (cursor != null) {
			cursor.close();
		}
		User user = null;
		if (userList.size() > 0) {
			// With several status-0 rows, whichever row the cursor returns first is used.
			user = userList.get(0);
		}
		return user;
	}

	private static void forNextCursor(List<User> userList, Cursor cursor) {
		try {
			// An exception from any getter ends the whole loop: users read before it stay in the
			// list, and later rows are not read.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					User user = new User();

					user.identity = cursor.getLong(cursor
							.getColumnIndex("identity"));
					user.userid = cursor.getString(cursor
							.getColumnIndex("userid"));
					user.head = cursor.getString(cursor.getColumnIndex("head"));
					user.nick = cursor.getString(cursor.getColumnIndex("nick"));
					user.status = cursor.getInt(cursor.getColumnIndex("status"));
					user.mobile = cursor.getString(cursor
							.getColumnIndex("mobile"));
					user.multlogin_flag = cursor.getString(cursor
							.getColumnIndex("multlogin_flag"));
					user.lasttime = cursor.getInt(cursor
							.getColumnIndex("lasttime"));
					user.drive_live = cursor.getInt(cursor
							.getColumnIndex("drive_live"));
					user.devicename = cursor.getString(cursor
							.getColumnIndex("devicename"));
					user.sign = cursor.getString(cursor.getColumnIndex("sign"));
					user.cloudUrl = cursor.getString(cursor
							.getColumnIndex("cloud_url"));
					user.sid = cursor.getString(cursor.getColumnIndex("sid"));

					userList.add(user);

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// rows that fail to map are skipped
		}
	}
}
