/*
 * Parses one history record from a JSON object, copying seven fields by key. A missing key leaves
 * 0 in the int fields and an empty string in the text fields, since the opt getters never throw.
 * MyHistoryProtocol builds one of these per element of its response list.
 */
package com.belroria.eliveandroid.myself.entity;

import com.belroria.eliveandroid.entity.BaseEntity;

import org.json.JSONObject;

public class HistoryEntity extends BaseEntity {
    public int type;//	Int	历史类型
    public int timestamp;// Int 时间戳
    public int cid;//	int	文章或是分享id
    public String remark;//	string	备注信息
    public String apic;//	string	文章或者分享缩略图URL
    public String title;//	string	文章或者分享标题
    public String url;//	string	文章或者分享URL
    public HistoryEntity(JSONObject jsonObject){
        type = jsonObject.optInt("type");
        timestamp = jsonObject.optInt("timestamp");
        cid = jsonObject.optInt("cid");
        remark = jsonObject.optString("remark");
        apic = jsonObject.optString("apic");
        title = jsonObject.optString("title");
        url = jsonObject.optString("url");
    }
}
