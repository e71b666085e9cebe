/*
 * Uploads one file as a multipart POST and reports progress and outcome to a Handler. getParams
 * builds the form: a fixed token, plus type, the file and its MD5 when a file is given. It adds
 * f_key only for TYPE_LIVE, the pair that QueryFilesProtocol later queries by. execute replaces
 * the inherited request with its own client and posts to url plus "gl_upload_files".
 * responseHandler turns callbacks into CONTINUED with a percent in arg1, SUCCESS with the returned
 * cloudUrl, FAIL and FINISH.
 */
package com.belroria.eliveandroid.live.ptotocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.MD5Util;
import com.belroria.eliveandroid.utils.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadFilesProtocol extends AbstractAsyncProtocol {
    private static final String TAG = UploadFilesProtocol.class.getSimpleName();
    //类型
    //直播封面
    public static final int TYPE_COVER = 1 ;
    //直播摘要
    public static final int TYPE_LIVE = 11 ;

    //继续  更新进度条
    public static final int CONTINUED = 10000 ;
    //上传成功
    public static final int SUCCESS = 10001 ;
    //上传失败
    public static final int FAIL = 10002 ;
    //结束
    public static final int FINISH = 10003 ;

    private String url ;
    private int type ;
    /**
     * Sent as f_key only for TYPE_LIVE uploads.
     */
    private int cid  ;
    private File file ;
    private Handler mHandler;
    public UploadFilesProtocol(String url, int type, int cid, File file, Handler mHandler) {
        super();
        this.url = url;
        this.file = file;
        this.type = type;
        this.cid = cid;
        this.mHandler = mHandler;
    }
    /**
     * This constructor leaves cid at 0. With TYPE_LIVE that sends f_key 0, so it suits TYPE_COVER
     * uploads.
     */
    public UploadFilesProtocol(String url, int type, File file, Handler mHandler) {
        super();
        this.url = url;
        this.file = file;
        this.type = type;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return url+"gl_upload_files";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // token is always the literal string "token".
        params.put("token","token");

        // With a null file only the token is sent, without type or MD5.
        if (file != null) {
            try {
                params.put("type",type);
                params.put("file",file);
                // Computing the MD5 reads the whole file before the upload starts, on the thread
                // that calls execute. If reading fails, the stack trace is printed and the params
                // go out with whatever was added before the throw.
                params.put("file.md5",MD5Util.getFileMD5String(file));
                if(type == UploadFilesProtocol.TYPE_LIVE){
                    params.put("f_key",cid);
                }
                MyLog.d(TAG,"getParams= "+params.toString());


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  params;
    }

    @Override
    public void execute() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);

        // getParams runs here, synchronously, so the file is hashed before the post is queued.
        asyncHttpClient.post(Deeper.context,getUrl(), getParams(), responseHandler);
    }

    /**
     * Every callback posts to mHandler without a null check, so a non-null Handler is required.
     */
    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            // 512 of 2048 bytes gives 25. With totalSize 0, 0/0 is NaN and casts to 0, while n/0
            // is Infinity and casts to Integer.MAX_VALUE. The range check drops the latter.
            int percent = (int) ((bytesWritten*1.0)/totalSize*100);
            if(percent >=0 && percent <=100){
                Message msg = Message.obtain();
                msg.arg1 = percent;
                msg.what = CONTINUED;
                mHandler.sendMessage(msg);
            }

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            MyLog.d(TAG, "success: "+response);
            Message msg =  Message.obtain();
            if (response.optInt("result") == 0) {
                // optString yields "" if "cloudUrl" is missing, and SUCCESS is still sent.
                String url = response.optString("cloudUrl");
                msg.obj = url;
                msg.what = SUCCESS;
            } else {
                msg.what = FAIL;
            }
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            MyLog.d(TAG, "onFailure: "+throwable);
            Message msg =  Message.obtain();
            msg.what = FAIL;
            // A transport failure reuses FAIL, the same code as a non-zero result.
            mHandler.sendMessage(msg);

        }

        @Override
        public void onFinish() {
            super.onFinish();
            Message msg =  Message.obtain();
            // FINISH is a separate message after the outcome, usable to close progress UI
            // regardless of success.
            msg.what = FINISH;
            mHandler.sendMessage(msg);
        }
    };
}
