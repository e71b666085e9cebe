/*
 * Uploads a post with optional video or image files as a multipart form and reports progress
 * through a Handler. getParams packs the user, tags, ctype, text, id and each file with its MD5
 * hash into RequestParams. execute posts them with its own AsyncHttpClient to the upload URL given
 * at construction. The responseHandler field turns the server reply into SUCCESS or FAIL, followed
 * by FINISH once the request ends. Depending on ctype, the file at Constant.TEMFFILE is deleted
 * after a successful reply or when the request finishes.
 */
package com.belroria.eliveandroid.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.eliveandroid.Constant;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.protocol.AbstractAsyncProtocol;
import com.belroria.eliveandroid.utils.FileUtils;
import com.belroria.eliveandroid.utils.MD5Util;
import com.belroria.eliveandroid.utils.MyLog;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class PublishProcotol extends AbstractAsyncProtocol {

    private static final String TAG = PublishProcotol.class.getSimpleName();
    private int ctype;//(1视频，2图片，7报名视频，32报名相册)
    private String userid;
    private String tagids;
    private String content;
    private String id;

    private String uploadUrl;

    private File[] files;

    public static final int SUCCESS = 0;
    public static final int SQUARE_VIDEO = 7;
    public static final int FAIL = 7;
    public static final int FINISH = 9;

    private Handler mHandler;

    /**
     * This constructor leaves id null; use the other constructor when an id must be sent.
     */
    public PublishProcotol(String userid, String tagids, int ctype, String uploadUrl, String content, File[] files, Handler mHandler) {
        this.ctype = ctype;
        this.userid = userid;
        this.tagids = tagids;
        this.content = content;
        this.uploadUrl = uploadUrl;
        this.files = files;
        this.mHandler = mHandler;
    }

    /**
     * @param userid    userid
     * @param tagids    标签ids
     * @param ctype     (1 视频 2 相册)
     * @param uploadUrl 上传地址
     * @param content   内容描述
     * @param id        活动id
     * @param files     视频文件或图片文件，数组形式
     * @param mHandler  消息传递
     */
    public PublishProcotol(String userid, String tagids, int ctype, String uploadUrl, String content, String id, File[] files, Handler mHandler) {
        this.ctype = ctype;
        this.userid = userid;
        this.tagids = tagids;
        this.content = content;
        this.uploadUrl = uploadUrl;
        this.files = files;
        this.mHandler = mHandler;
        this.id = id;
    }
    @Override
    public String getUrl() {
        return uploadUrl;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // Forces a multipart content type even when there are no files to attach.
        params.setForceMultipartEntityContentType(true);
        params.put("userid", userid);
        params.put("token", "token");
        params.put("ctype", ctype);
        params.put("tagids", tagids);
        params.put("remark", content);
        params.put("id", id);
        if (files != null && files.length > 0) {
            // Files are numbered from 1 in array order, each paired with its hash: two files give
            // file1, file1.md5, file2, file2.md5. If a put throws IOException, it is logged and i
            // still advances, so later files keep their position-based names.
            int i = 1;
            for (File file : files) {
                try {
                    params.put("file" + i, file);
                    params.put("file" + i + ".md5", MD5Util.getFileMD5String(file));
                } catch (IOException e) {
                    MyLog.printStackTrace(e);
                }
                i++;
            }
        }
        return params;
    }

    @Override
    public void execute() {

        // execute does not call super. It builds a fresh client per call, posts to uploadUrl with
        // the params from getParams, and routes the reply to responseHandler.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10 * 1000); // 设置链接超时，如果不设置，默认为10s
        client.post(Deeper.context, getUrl(), getParams(), responseHandler);

    }

    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            MyLog.d(TAG, "success: " + response);
            Message message = Message.obtain();
            if (response.optInt("result") == 0) {
                message.what = SUCCESS;
                // Only for ctype 7 is the file at Constant.TEMFFILE deleted here, and only when
                // the server reports result 0.
                if (ctype == SQUARE_VIDEO) {
                    File file = new File(Constant.TEMFFILE);
                    FileUtils.deleteQuietly(file);
                }
            } else {
                message.what = FAIL;
            }
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            MyLog.d(TAG, "responseString: " + responseString);
            Message message = Message.obtain();
            message.what = FAIL;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFinish() {
            //广场视频或读图此时可以删除临时的压缩图片
            if (ctype == 2 || ctype == 0x20) {
                File file = new File(Constant.TEMFFILE);
                FileUtils.deleteQuietly(file);
            }
            Message message = Message.obtain();
            message.what = FINISH;
            mHandler.sendMessage(message);
            super.onFinish();
        }
    };
}
