/*
 * Keeps the emcee list in one static field shared by every caller; setEmcees stores it and
 * deleteEmcees drops it. Each lookup scans the list in order and answers from the first entry
 * whose eid matches.
 */
package com.belroria.eliveandroid.square.dao;

import com.belroria.eliveandroid.square.entity.EmceeEntity;

import java.util.List;

public class EmceeDao {

	public static String TAG="EmceeDao";
	
	/**
	 * Null until setEmcees runs, and null again after deleteEmcees; while it is null every lookup
	 * returns null or false.
	 */
	private static List<EmceeEntity> emcees;

	//查找一个主播
	public static EmceeEntity getEmcee(String eid) {
		if(emcees != null) {
			for (EmceeEntity emcee : emcees) {
				if(emcee.eid.equals(eid))
					return emcee;
			}
		}
		return null ;
	}
	
	//返回主播列表
	public static List<EmceeEntity> getEmcees() {
		return emcees;
	}
	
	//是否是主播
	public static boolean isEmcee(String userid) {
		if(emcees != null) {
			for (EmceeEntity emcee : emcees) {
				if(emcee.eid.equals(userid))
					return true;
			}
		}
		return false;
	}
	
	//根据eid返回主播名字
	public static String getEmceeName(String eid) {
		if(emcees != null) {
			for (EmceeEntity emcee : emcees) {
				if(emcee.eid.equals(eid))
					return emcee.nick;
			}
		}
		return null;
	}
	
	//根据eid返回主播头像
	public static String getEmceeHeader(String eid) {
		if(emcees != null) {
			for (EmceeEntity emcee : emcees) {
				if(emcee.eid.equals(eid))
					return emcee.head;
			}
		}
		return null;
	}
	
	//设置
	public static void setEmcees(List<EmceeEntity> e) {
		emcees = e;
	}
	
	//删除
	public static void deleteEmcees() {
		emcees = null;
	}
}
