/*
 * Bundles full-size and thumbnail image lists with a selected position and content data. The
 * constructor stores the lists it is given, not copies of them.
 */
package com.belroria.eliveandroid.square.entity;

import com.belroria.eliveandroid.entity.BaseEntity;

import java.util.ArrayList;

public class ImageInfoEntity extends BaseEntity{

    public ArrayList<String> imgList,thumbList;
    public int position;
    public String cont,contId;
    public int pn;
    public boolean isLike;
    /**
     * Starts at 2 and changes only through setCtype, because the constructor does not take it.
     */
    private int ctype = 2;

    public ImageInfoEntity(ArrayList<String> imgList, ArrayList<String> thumbList,
                           int position,String cont,String contId,int pn,boolean isLike) {
        this.imgList = imgList;
        this.thumbList = thumbList;
        this.position = position;
        this.cont = cont;
        this.contId = contId;
        this.pn = pn;
        this.isLike = isLike;
    }

    public void setCtype(int ctype){
        this.ctype = ctype;
    }
    public int getCtype(){
        return ctype;
    }
}
