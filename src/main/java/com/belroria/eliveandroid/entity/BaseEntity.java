/*
 * Abstract serializable base giving every persisted entity shared id, createDate, updateDate and
 * identity columns; ID and CREATE_DATE hold field names.
 */
package com.belroria.eliveandroid.entity;

import com.belroria.eliveandroid.annotation.Column;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

	public static final String CREATE_DATE = "createDate";

	public static final String ID = "id";
	@Column
	public int id;
	@Column
	public long createDate;
	@Column
	public long updateDate;
	@Column
	public long identity;
}
