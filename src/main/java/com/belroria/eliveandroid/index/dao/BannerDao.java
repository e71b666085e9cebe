/*
 * Holds one banner list in a static field that all callers share; the setter stores the given
 * reference and the getter returns it.
 */
package com.belroria.eliveandroid.index.dao;

import com.belroria.eliveandroid.index.entity.BannerEntity;

import java.util.List;

public class BannerDao {

    private static List<BannerEntity> bannerList;

    public static List<BannerEntity> getBannerList() {
        return bannerList;
    }

    public static void setBannerList(List<BannerEntity> bannerList) {
        BannerDao.bannerList = bannerList;
    }
}
