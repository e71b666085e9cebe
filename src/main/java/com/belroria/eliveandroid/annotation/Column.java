package com.belroria.eliveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对象关系映射工具类库。
 * 以@Table @Column 注解为核心，结合 PersistenceHelper 并通过反射完成数据库相关操作。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
}
