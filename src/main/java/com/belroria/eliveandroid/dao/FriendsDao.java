/*
 * Data access for FriendsEntity rows: it adds a userid lookup, a delete by userid and a clear-all
 * on top of the inherited generic methods.
 */
package com.belroria.eliveandroid.dao;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.db.PersistenceHelper;
import com.belroria.eliveandroid.entity.FriendsEntity;

import java.util.List;

public class FriendsDao extends AbstractDao{


	/**
	 * 保存一个关注我的人或我关注过的人的信息
	 */
	public static long addSquareFriends(FriendsEntity squareFriends) {
		return insert(squareFriends);
	}

	/**
	 * 获取所有关注
	 */
	public static List<FriendsEntity> getAllFocus() {
		return getAll(FriendsEntity.class);
	}
	
	/**
	 * 是否关注了
	 */
	public static boolean isFocus(String uid) {
		// Any matching row counts; getObject maps only the first one.
		FriendsEntity squareFriends = getObject(FriendsEntity.class, "userid=?", new String[]{uid});
		return squareFriends != null;
	}

	/**
	 * 按 userid 删除
	 */
	public static int delete(String vaule) {
		// Unlike the inherited deletes, this does not call checkTable; it returns the number of
		// rows whose userid matched.
		return Deeper.database.delete(PersistenceHelper.getTableName(FriendsEntity.class), "userid=?", new String[]{vaule});
	}

	public static void deleteAll() {
		Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(FriendsEntity.class));
	}
}
