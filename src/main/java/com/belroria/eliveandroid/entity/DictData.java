/*
 * Key-value row stored in t_dict_data; KEY_HAS_SHARE_SUFFIX and KEY_HAS_VOICE are names used as
 * dictKey values.
 */
package com.belroria.eliveandroid.entity;

import com.belroria.eliveandroid.annotation.Column;
import com.belroria.eliveandroid.annotation.Table;

@Table("t_dict_data")
public class DictData extends BaseEntity {
	
	public static final String KEY_HAS_SHARE_SUFFIX="HAS_SHARE_SUFFIX";
	public static final String KEY_HAS_VOICE="HAS_VOICE";

	@Column
	public String dictKey;
	
	@Column
	public String dictValue;

}
