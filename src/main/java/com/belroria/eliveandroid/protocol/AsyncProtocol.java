/*
 * Contract for one HTTP request: the getters describe the URL, query params, body and headers,
 * execute sends the request, and the three onReq callbacks report success, failure and completion.
 */
package com.belroria.eliveandroid.protocol;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public interface AsyncProtocol {

    public String getUrl();

    public RequestParams getParams();

    public HttpEntity getHttpEntity();
    
    public Header[] getHeader();

    public void execute();

    public void onReqFinished();

    public void onReqSuccess(int statusCode, Header[] headers, JSONObject responseBody);

    public void onReqFail(int statusCode, Header[] headers, String responseBody, Throwable error);

}
