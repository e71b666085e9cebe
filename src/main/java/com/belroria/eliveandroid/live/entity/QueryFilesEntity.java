/*
 * Filled by field name. num is kept as the reply gives it rather than counted from list, and each
 * ListBean carries only the cloudUrl that LivePicFragment loads.
 */
package com.belroria.eliveandroid.live.entity;

import java.util.List;

/**
 * The pictures of a live as gl_query_files gives them (QueryFilesProtocol maps the whole reply):
 * their number and each picture's URL.
 */
public class QueryFilesEntity {

	private int num;
	private List<ListBean> list;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	/**
	 * Static, so the mapper can create it without an outer QueryFilesEntity.
	 */
	public static class ListBean {
		private String cloudUrl;

		public String getCloudUrl() {
			return cloudUrl;
		}

		public void setCloudUrl(String cloudUrl) {
			this.cloudUrl = cloudUrl;
		}
	}
}
