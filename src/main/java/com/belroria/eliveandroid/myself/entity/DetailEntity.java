/*
 * One post attachment, filled by PublishInfoEntity.fromJSON from the tu and u keys.
 */
package com.belroria.eliveandroid.myself.entity;

import com.belroria.eliveandroid.entity.BaseEntity;

public class DetailEntity extends BaseEntity {
    public String thumb ; //string  ,压缩缩略图路径
    public String url ; //string  ,原始图片路径
}
