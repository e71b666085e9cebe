/*
 * Holds one shared post parsed from a server JSON object with short keys, plus its attachment
 * list. fromJSON copies the scalar fields, then turns the rlist array into DetailEntity items.
 * When a video path arrives in the thumbnail slot, it swaps thumb and url. getUrl derives the
 * post's page address from type and id.
 */
package com.belroria.eliveandroid.myself.entity;

import com.belroria.eliveandroid.entity.BaseEntity;
import com.belroria.eliveandroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishInfoEntity extends BaseEntity {

    /**
     * SCAN and ADD share the value 1, and LIKE and DELETE share 2, so a value only has meaning
     * alongside the set it was taken from.
     */
    public static final int SCAN = 1;
    public static final int LIKE = 2;
    public static final int ADD = 1;
    public static final int DELETE  = 2;

    public static  final int SHARE =3;

    public String id; //string
    private String url;
    public int type; //int  ,文章类型
    public String name; //string  ,用户名
    public String time  ; //string  ,时间
    public int like_num ; //int  ,点赞数
    public int chat_num ; //int  ,聊天数
    public int share_num ; //int  ,分享数
    public String content ; //string  ,文字描述
    public List<DetailEntity> detailEntityList ;//附件列表
    public int top ; //int  ,0:不置顶，1：置顶
    public String uid ; //string  ,用户id
    public String img_vector ; //string  ,用户头像路径
    public int order ; //int  ,排序
    public int vnum ; //int  ,是否为视频，大于0有
    public int picnum ; //int  ,是否为图片，大于0有
    public int seenum ; //int  ,看过数
    public boolean forcus; //boolean  ,是否关注
    public boolean like ; //boolean  ,是否喜欢点赞

    /**
     * Rebuilds the address on every call, putting type into the page name and id into the query.
     * It also stores the result in url as a side effect. A null id shows up in the query as the
     * text null.
     */
    public String getUrl() {
        return url = "http://i.service.example/zjb-wx/fblife"+ type +".html?id="+id;
    }

    /**
     * Missing keys fall back to 0 or an empty string. like and forcus are never read here, so they
     * stay false.
     */
    public static PublishInfoEntity fromJSON(JSONObject jsonObject) {
        PublishInfoEntity squareHot = new PublishInfoEntity();
        squareHot.id = jsonObject.optString("id");
        squareHot.type = jsonObject.optInt("c");
        squareHot.name = jsonObject.optString("n");
        squareHot.time = jsonObject.optString("t");
        squareHot.like_num = jsonObject.optInt("pt");
        squareHot.chat_num = jsonObject.optInt("ct");
        squareHot.share_num = jsonObject.optInt("sharenum");
        squareHot.content = jsonObject.optString("r");
        squareHot.top = jsonObject.optInt("top");
        squareHot.uid = jsonObject.optString("uid");
        squareHot.img_vector = jsonObject.optString("h");
        squareHot.order = jsonObject.optInt("order");
        squareHot.vnum = jsonObject.optInt("vnum");
        squareHot.seenum = jsonObject.optInt("seennum");
        squareHot.picnum = jsonObject.optInt("picnum");

        //详情列表
        JSONArray jsonArray1 = jsonObject.optJSONArray("rlist");
        List<DetailEntity> mlist = new ArrayList<DetailEntity>();
        // detailEntityList is always set, and is an empty list when rlist is absent or empty.
        if (jsonArray1 != null && !"".equals(jsonArray1) && jsonArray1.length() > 0)
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject1 = jsonArray1.optJSONObject(i);
                DetailEntity detailEntity = new DetailEntity();
                detailEntity.thumb = jsonObject1.optString("tu");
                detailEntity.url = jsonObject1.optString("u");
                // the video may arrive in the thumbnail field; swap so url holds the mp4
                if(StringUtils.isValid(detailEntity.thumb)&&detailEntity.thumb.toLowerCase().endsWith(".mp4")&&!detailEntity.url.toLowerCase().endsWith(".mp4")){
                    String url = detailEntity.url;
                    detailEntity.url = detailEntity.thumb;
                    detailEntity.thumb = url;
                }
                mlist.add(detailEntity);
            }
        squareHot.detailEntityList = mlist;
        return squareHot;
    }

}
