/*
 * Row in t_entity_version pairing an entity class name with its table version; unlike the other
 * entities it does not extend BaseEntity.
 */
package com.belroria.eliveandroid.entity;

import com.belroria.eliveandroid.annotation.Column;
import com.belroria.eliveandroid.annotation.Table;

@Table("t_entity_version")
public class EntityVersion {
	public static final String TableName = "t_entity_version";
	@Column
	public String className;//实体类型的类名
	@Column
	public String tableVersion;//对应的表版本号
}
