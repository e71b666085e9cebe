/*
 * Loads the square banner list for a user, stores it in BannerDao and passes it to a
 * BannerListener. getHttpEntity posts only the user id, and onReqSuccess builds the entities and
 * hands them on when result is 0. A non-zero result or a failed request calls no listener and does
 * not touch BannerDao.
 */
package com.belroria.eliveandroid.index.protocol;

import com.belroria.eliveandroid.index.dao.BannerDao;
import com.belroria.eliveandroid.index.entity.BannerEntity;
import com.belroria.eliveandroid.index.interfaces.BannerListener;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SquareBannerProtocol extends AbstractAsyncProtocol
{

    public static final int    BANNER_SUCCESS = 200;
    public static final int    BANNER_FAIL    = 201;

    private static final String TAG     = SquareBannerProtocol.class.getSimpleName();

    private BannerListener     bannerListener;

    private String userID;

    /**
     * bannerListener is called from onReqSuccess, so it must be non-null by the time a reply with
     * result 0 arrives.
     */
    public SquareBannerProtocol(String userID, BannerListener bannerListener)
    {
        this.userID = userID;
        this.bannerListener = bannerListener;
    }

    @Override
    public String getUrl()
    {
        return "http://i.auto.vendor.example/cc_banner_square";
    }

    @Override
    public HttpEntity getHttpEntity()
    {

        JSONObject jsonObject = null;
        HttpEntity httpEntity = null;
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("userid", userID);
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
        }
        catch (Exception e)
        {
            MyLog.printStackTrace(e);
        }

        return httpEntity;
    }

    @Override
    public void execute()
    {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject bannerResult)
    {
        super.onReqSuccess(statusCode, headers, bannerResult);
        MyLog.d(TAG, "onReqSuccess: " + bannerResult);

        // A missing result field reads as 0 through optInt, so it is handled as success.
        if (bannerResult.optInt("result") == 0)
        {
            JSONArray jsonArray = bannerResult.optJSONArray("list");
            List<BannerEntity> list = new ArrayList<BannerEntity>();
            if (jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    BannerEntity banner = new BannerEntity(jsonArray.optJSONObject(i));
                    list.add(banner);
                }
            }

            // The DAO receives the list before the listener runs, and both get the same list
            // object. An absent list array stores and reports an empty list.
            BannerDao.setBannerList(list);
            bannerListener.getBannerDataSuccess(list);
        }
    }

    @Override
    public void onReqFinished()
    {
        super.onReqFinished();

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        super.onReqFail(statusCode, headers, responseString, throwable);
    }
}
