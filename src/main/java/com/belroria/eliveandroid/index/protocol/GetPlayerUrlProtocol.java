/*
 * Asks a remote service for a player URL for one camera id and reports the outcome to a Handler as
 * a Message. The constructor stores the id and the Handler. execute sends a GET whose query comes
 * from getParams. The response callbacks below turn the reply into either a SUCCESS message
 * carrying the URL string or a FAIL message with no payload.
 */
package com.belroria.eliveandroid.index.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetPlayerUrlProtocol extends AbstractAsyncProtocol
{

    /**
     * Message.what codes that let the receiving Handler tell the outcome apart; only a SUCCESS
     * message carries anything in obj.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 7;

    private static final String TAG = GetPlayerUrlProtocol.class.getSimpleName();

    private String          camid;

    private Handler         mHandler;

    /**
     * camid goes out unchanged as the camid query parameter. mHandler receives the result messages
     * from each callback, so it must not be null by the time a reply arrives.
     */
    public GetPlayerUrlProtocol(String camid, Handler mHandler)
    {
        this.camid = camid;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl()
    {
        return "http://gslb.cam.vendor.example/popout";
    }

    @Override
    public RequestParams getParams()
    {
        // Besides the camera id, the query always asks for media type flv and ptype 1, so camid 42
        // sends the three pairs camid=42, mediatype=flv and ptype=1.
        RequestParams params = new RequestParams();
        params.put("camid", camid);
        params.put("mediatype", "flv");
        params.put("ptype", "1");
        return params;

    }

    @Override
    public void execute()
    {
        // Each call builds a fresh client and does not go through super.execute(). The GET carries
        // getParams as its query, and its outcome reaches responseHandler below.
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in milliseconds, so 1000 * 10 is 10000 ms, which is ten seconds.
        int timeOut = 1000 * 10;
        client.setTimeout(timeOut);
        client.get(Deeper.context, getUrl(), getParams(), responseHandler);
    }

    /**
     * http请求结果处理
     */
    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler()
                                                    {

                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers,
                                                                                     JSONObject response)
                                                        {
                                                            super.onSuccess(statusCode, headers, response);
                                                            MyLog.d(TAG, "success: " + response);

                                                            Message msg = Message.obtain();
                                                            // optInt returns 0 when result is missing or not a
                                                            // number, so a reply without a result field also
                                                            // counts as success. In that case optString yields
                                                            // an empty string if url is absent, and that empty
                                                            // string is what the Handler gets.
                                                            if (response.optInt("result") == 0)
                                                            {
                                                                msg.obj = response.optString("url");
                                                                msg.what = SUCCESS;

                                                            }
                                                            else
                                                            {
                                                                msg.what = FAIL;
                                                            }
                                                            // sendMessage only queues the message, so the result
                                                            // is handled on the Handler's own thread rather than
                                                            // inside this HTTP callback.
                                                            mHandler.sendMessage(msg);
                                                        }

                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers,
                                                                                     String responseString,
                                                                                     Throwable throwable)
                                                        {
                                                            super.onFailure(statusCode, headers, responseString,
                                                                throwable);
                                                            MyLog.d(TAG, "onFailure: " + throwable);

                                                            // The JSON variant below also ends up here after
                                                            // turning its body into a string. The message
                                                            // carries FAIL and nothing in obj, so the receiver
                                                            // cannot tell one cause from another.
                                                            Message msg = Message.obtain();
                                                            msg.what = FAIL;
                                                            mHandler.sendMessage(msg);

                                                        }

                                                        ;

                                                        // A timeout, a failed connection and an error
                                                        // reply with a JSON body come here; they send
                                                        // FAIL in the same way.
                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers,
                                                                                     Throwable throwable,
                                                                                     JSONObject errorResponse)
                                                        {
                                                            // errorResponse is mapped to null instead of having
                                                            // toString called on it, so a reply without a JSON
                                                            // body does not throw here.
                                                            onFailure(statusCode, headers,
                                                                errorResponse == null ? null : errorResponse.toString(), throwable);
                                                        }

                                                        @Override
                                                        public void onFinish()
                                                        {
                                                            super.onFinish();

                                                        };
                                                    };
}
