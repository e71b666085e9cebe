/*
 * Sends a token to the reporttoken endpoint as a JSON POST through the base execute, together with
 * the signed-in user's id, OS, version code and package name. Outcomes are only logged; nothing is
 * reported back to a caller.
 */
package com.belroria.eliveandroid.protocol;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ReportTokenProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "ReportTokenProtocol";

    public static final int REPORT_TOKEN_FAIL = 817;
    public static final int REPORT_TOKEN_SUCCESS = 818;

    private String token;

    public ReportTokenProtocol(String token) {
        this.token = token;
    }

    @Override
    public String getUrl() {
        return "http://api.example/reporttoken";
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess Response:" + response);

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, "onReqFail statusCode:" + statusCode + ",Response:" + responseString);

    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;

        try {

            JSONObject jsonObject = new JSONObject();
            // userid is read from Deeper.getInstance().mUser and sent as a string, as is the
            // version code below.
            jsonObject.put("userid", String.valueOf(Deeper.getInstance().mUser.getUserid()));
            jsonObject.put("token", token);
            jsonObject.put("os", "android");
            jsonObject.put("ver", String.valueOf(Deeper.versionCode));
            jsonObject.put("BundleId", Deeper.packageName);

            String request = jsonObject.toString();
            MyLog.d(TAG, "Request:" + request);

            // The bytes use the platform default charset. On any exception the entity stays null,
            // and the base execute then falls back to a GET.
            httpEntity = new ByteArrayEntity(request.getBytes());
        } catch (Exception e) {
            MyLog.e(TAG, "getHttpEntity exception!", e);
        }

        return httpEntity;
    }
}
