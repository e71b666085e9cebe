/*
 * Stores per-user settings as DictData key/value rows, using the inherited lookup, insert and
 * update helpers. Each setting key joins a fixed prefix, a hyphen and the userid of the user
 * UserDao returns. With no such user, writes do nothing and reads return false. Every write goes
 * through saveOrUpdate, which updates the row already holding that key or inserts a new one.
 */
package com.belroria.eliveandroid.dao;

import com.belroria.eliveandroid.entity.DictData;
import com.belroria.eliveandroid.entity.User;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MyLog;

public class DictDataDao extends AbstractDao {

	protected static String getValue(String dict_key) {
		String result = null;
		if (dict_key != null) {
			DictData dictData = getObject(DictData.class, "dict_key=?", new String[]{dict_key});
			if (dictData != null) {
				result = dictData.dictValue;
			}
		}
		return result;
	}

	protected static void saveOrUpdate(DictData dict_data) {
		if (dict_data != null) {
			// When a row with this key exists, only its value and updateDate change, so the stored
			// createDate is kept and the new object's dates are ignored.
			DictData stored = getObject(DictData.class, "dict_key=?", new String[]{dict_data.dictKey});
			long nowTime = DateUtil.getNowTime();
			if (stored != null) {
				stored.dictValue = dict_data.dictValue;
				stored.updateDate = nowTime;
				update(stored);
			} else {
				dict_data.createDate = nowTime;
				dict_data.updateDate = nowTime;
				insert(dict_data);
			}
		}
	}

	public static void settingHasVoice(boolean hasVoice) {
		User user = UserDao.getUser();
		if( user != null) {
			DictData dictData = new DictData();
			dictData.dictKey = "HAS_VOICE" + "-" + user.userid;
			dictData.dictValue = hasVoice + "";
			long time = DateUtil.getNowTime();
			dictData.createDate = time;
			dictData.updateDate = time;
			saveOrUpdate(dictData);
		}
	}

	public static boolean hasVoice(){
		User user = UserDao.getUser();
		if( user == null) return false;

		String string = getValue("HAS_VOICE" + "-" + user.userid);
		MyLog.d("DictDataDao", "hasVoice:"+string);
        // An unset key gives null, and Boolean.parseBoolean(null) is false, so a flag that was
        // never saved reads as off.
        return Boolean.parseBoolean(string);
	}

	public static void settingHasShareSuffix(boolean hasShowSuffix) {
		User user = UserDao.getUser();
		if( user != null) {
			DictData dictData = new DictData();
			dictData.dictKey = "HAS_SHARE_SUFFIX" + "-" + user.userid;
			dictData.dictValue = hasShowSuffix + "";
			long time = DateUtil.getNowTime();
			dictData.createDate = time;
			dictData.updateDate = time;
			saveOrUpdate(dictData);
		}
	}

	public static boolean hasShareSuffix(){
		User user = UserDao.getUser();
		if( user == null) return false;

		String string = getValue("HAS_SHARE_SUFFIX" + "-" + user.userid);
		MyLog.d("DictDataDao", "hasShareSuffix:"+string);
		return Boolean.parseBoolean(string);
	}


}
