/*
 * Maps numeric content-type codes to fixed share labels and builds share title text from a remark,
 * a title and two app-state checks. getShareTitle is a pure switch. remakeShareTitle reads the
 * current user and a dictionary flag on every call, so its result can change between calls even
 * when the arguments stay the same.
 */
package com.belroria.eliveandroid.square.util;

import com.belroria.eliveandroid.dao.DictDataDao;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.utils.StringUtils;

public class ShareUtil {


    /**
     * Codes 0, 1, 2, 8 and 9 each get their own label. Any other value, negatives included, falls
     * through to the default label.
     */
    public static String getShareTitle(int type){
        String fromTitle = "";
        switch (type) {
            case 0:
                fromTitle = "官网直播";
                break;
            case 1:
                fromTitle = "精彩视频";
                break;
            case 2:
                fromTitle = "个人直播";
                break;
            case 8:
                fromTitle = "热点视频";
                break;
            case 9:
                fromTitle = "热点图片";
                break;
            default:
                fromTitle = "在路上";
                break;
        }
        return  fromTitle;
    }

    public static String remakeShareTitle(String title, String shareremark){
        if (StringUtils.isEmpty(shareremark)) shareremark = "为“享”乐而生";
        // Example: with remark "A", title "B", a logged-in user and the suffix flag set, the
        // result is "A    ✿☞B". Otherwise the result is just "A" and the title is dropped.
        if (UserDao.getUser() != null && DictDataDao.hasShareSuffix()) {
            title = shareremark + "    ✿☞" + title;
        }else{
            title = shareremark;
        }
        return title;
    }

    public static String remakeShareRemark(String title, String shareremark){
        // Returns the remark unchanged; the title argument is not read.
        return shareremark;
    }
}
