/*
 * Fetches a push-stream answer for a session id and passes the raw reply text to a Handler. It
 * overrides execute instead of using the inherited request path. It builds its own client, adds
 * two custom headers derived from sid, and issues a GET to getUrl. A non-null body is sent as a
 * String with SUCCESS, and a failure sends FAIL.
 */
package com.belroria.eliveandroid.live.ptotocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MD5Util;
import com.belroria.eliveandroid.utils.MyLog;

import org.apache.http.Header;

/**
 * 获取直播推流地址
 */
public class PushRulProtocol extends AbstractAsyncProtocol {

	private static final String TAG = PushRulProtocol.class
			.getSimpleName();
	// 更新成功
	public static final int SUCCESS = 300;
	// 更新失败
	public static final int FAIL = 301;

	private String sid;
	private String userID;
	
	private Handler mHandler;

	public PushRulProtocol(String sid, Handler handler) {
		super();
		this.sid = sid;
		// Concatenating with "" turns a null userid into the text "null".
		this.userID = Deeper.getInstance().mUser.getUserid()+"";
		this.mHandler = handler;
	}

	@Override
	public String getUrl() {
		return "http://status.example";

	}
    
    private String getFlv(){
        String md5Str = "fblife"+"&"+userID;
        return MD5Util.getMD5String(md5Str);
    }

	@Override
	public void execute() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// 10000 ms covers connect and response timeouts on this client.
		asyncHttpClient.setTimeout(10000);

        // For sid "abc" the header value is "push.example/fblife/abc.flv".
        asyncHttpClient.addHeader("BELRORIA_URL", "push.example/fblife/" + sid + ".flv");
        asyncHttpClient.addHeader("BELRORIA_URL_TYPE", "3");
		asyncHttpClient.get(Deeper.context, getUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body sends no message at all, so the handler receives neither SUCCESS nor
				// FAIL.
				if (responseBody != null) {
					// Decoded with the platform default charset.
					String str = new String(responseBody);
					MyLog.d(TAG, "str=" + str);
					// obtainMessage targets mHandler, so a null handler cannot be used here.
					Message message = mHandler.obtainMessage();
					message.obj = str;
					message.what = SUCCESS;
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyLog.d(TAG, "onFailure=" + error);
				Message message = mHandler.obtainMessage();
				message.what = FAIL;
				mHandler.sendMessage(message);
			}
		});
	}
}
