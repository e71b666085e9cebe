/*
 * Callback through which a loaded banner list is handed over as a plain Object.
 */
package com.belroria.eliveandroid.index.interfaces;

public interface BannerListener
{

    void getBannerDataSuccess(Object bannerList);

}
