/*
 * Shows a share sheet for one self-drive trip record and passes the chosen share to SNSManager.
 * onCreate reads the trip name, id, thumbnail URL and content from the Intent, builds the shared
 * link from the id and starts preparing a thumbnail. A tap on one of three targets stores its code
 * in shareType, posts a SHARE interaction through InteractionProtocol and finishes the activity.
 * When mHandler receives FINISH, it calls intoShare with the stored code, which checks that the
 * client is installed and sends either the WX web-page share or the Weibo web-page share. On FAIL
 * it shows the text carried in msg.obj as a toast.
 */
package com.belroria.eliveandroid.square.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.util.ShareUtil;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.wxapi.SNSManager;

/**
 * 自驾游行程分享弹出层
 */
public class DriveTravelShareActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = "DriveTravelShareActivity";

    /**
     * Current user's id converted to a string. Each interaction request sends it.
     */
    private String userid;

    /**
     * Target code set in onClick: 1 for friends, 2 for timeline, 3 for Weibo. mHandler and
     * shareActionUrl read it later.
     */
    private int shareType;

    private String zjyid;

    private String url;

    /**
     * After onCreate this holds the bare trip name, not the content extra. It is used as the share
     * description.
     */
    private String content;
    private String thumb;
    private Bitmap thumbBmp;
    private String share_title;
    private String name;

    /**
     * This Handler is created with no Looper argument while the activity is being constructed, so
     * it handles messages on the main thread. FINISH starts the share with the shareType stored at
     * tap time. FAIL expects a String in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case InteractionProtocol.FINISH:
                    intoShare(shareType);
                    break;
                case InteractionProtocol.FAIL:
                    String errMsg = (String) msg.obj;
                    ToastUtils.showStringToast(getApplication(), errMsg);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_share);
        LinearLayout layout_top = (LinearLayout) findViewById(R.id.layout_top);
        TextView tv_timeLine = (TextView) findViewById(R.id.tv_timeLine);
        TextView tv_friend = (TextView) findViewById(R.id.tv_friend);
        TextView tv_sina = (TextView) findViewById(R.id.tv_sina);
        TextView tv_cancleshare = (TextView) findViewById(R.id.tv_cancleshare);
        layout_top.setOnClickListener(this);
        tv_timeLine.setOnClickListener(this);
        tv_friend.setOnClickListener(this);
        tv_sina.setOnClickListener(this);
        tv_cancleshare.setOnClickListener(this);
        userid = Deeper.getInstance().mUser.getUserid() + "";
        share_title = ShareUtil.getShareTitle(6);
        name = getIntent().getStringExtra("name");
        zjyid = getIntent().getStringExtra("zjyid");
        thumb = getIntent().getStringExtra("thumb");
        content = getIntent().getStringExtra("content");
        // The trip id is appended to the shared link as its id query parameter.
        url = "http://share.example/zijiayou/index.html?id=" + zjyid;
        // The thumbnail is prepared once here, the thumb URL's picture in the background: a share
        // before it is in goes without one. With no thumb URL, the bundled share logo is used
        // instead.
        if (!StringUtils.isEmpty(thumb)){
            ImageLoader.getInstance().loadImage(thumb, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    thumbBmp = BitmapUtil.createBitmapThumbnail_WX(loadedImage);
                }
            });
        }else{
            thumbBmp = BitmapUtil.createBitmapThumbnail_WX(BitmapFactory.decodeResource(getResources(),
                    R.drawable.logo_share));
        }
        // content is copied before the suffix is appended, so the description keeps the bare name
        // and the title carries the suffix. For example, name "Lake" gives content "Lake" and name
        // "Lake" followed by the suffix.
        content = name;
        name = name+"✿☞自驾宝智能游记";
    }

    @Override
    public void onClick(View view) {
        // Each of the three targets records its code and posts the same SHARE request, and the
        // share itself waits for FINISH. finish() runs on every click, including the top area and
        // cancel, which fall to default.
        switch (view.getId()) {
            case R.id.tv_friend://朋友
                shareType = 1;
                new InteractionProtocol(userid, InteractionProtocol.CTYPE_TRAVEL, InteractionProtocol.SHARE, zjyid, mHandler).execute();
                break;
            case R.id.tv_timeLine://朋友圈
                shareType = 2;
                new InteractionProtocol(userid, InteractionProtocol.CTYPE_TRAVEL, InteractionProtocol.SHARE, zjyid, mHandler).execute();
                break;
            case R.id.tv_sina://微博
                shareType = 3;
                new InteractionProtocol(userid, InteractionProtocol.CTYPE_TRAVEL, InteractionProtocol.SHARE, zjyid, mHandler).execute();
                break;
            default:
                break;
        }
        finish();
    }


    /**
     * Codes 1 and 2 take the same WX path and differ only in the scene that shareActionUrl picks.
     * Code 3 goes to Weibo. If the client is not installed, the user only gets a toast.
     */
    private void intoShare(int sharemedia) {
        switch (sharemedia) {
            case 1://微信
            case 2:
                if (!SNSManager.getInstance().isWXAppInstalled()) {
                    Toast.makeText(getApplicationContext(), "您未安装微信客户端，请先下载安装客户端。", Toast.LENGTH_LONG).show();
                } else {
                    shareActionUrl();
                }
                break;
            case 3:
                if (!SNSManager.getInstance().isWeiboAppInstalled(this)) {
                    Toast.makeText(getApplicationContext(), "您未安装微博客户端，请先下载安装客户端。", Toast.LENGTH_LONG).show();
                } else {
                    sendActionUrl();
                }
                break;
            default:
                MyLog.d(TAG, "shareType 是 非法值：" + shareType);
                break;
        }
    }


    private void shareActionUrl() {
        // Maps shareType to the scene argument of shareWebPage: 1 gives 0 and 2 gives 1. Any other
        // value keeps 0.
        int share_type = 0;
        switch (shareType) {
            case 1:
                share_type = 0;
                break;
            case 2:
                share_type = 1;
                break;
        }
        SNSManager.getInstance().shareWebPage(url, ShareUtil.remakeShareTitle(share_title, name), content, thumbBmp,
                share_type, "Web");
    }


    /**
     * Returns the type followed by the current time in milliseconds, or the time alone when type
     * is null. For example, "webpage" at 1000 ms gives "webpage1000".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 新浪微博发送图文消息，固定H5链接
     */
    private void sendActionUrl() {
        // Sends the same title, description, thumbnail and link that the WX path uses, with this
        // activity as the context.
        SNSManager.getInstance().shareWeiboWebPageMessage(this,
                ShareUtil.remakeShareTitle(share_title, name), content,
                thumbBmp, url);
        finish();
    }


    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }


    //新浪微博网页消息对象
    public BaseMediaObject getWebpageObj() {
        // Builds a Weibo web-page object from the same fields that sendActionUrl passes. identify
        // gets a new GUID on each call.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = ShareUtil.remakeShareTitle(share_title, name);
        mediaObject.description = content;
        mediaObject.setThumbImage(thumbBmp);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = content;
        return mediaObject;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
