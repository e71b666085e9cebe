/*
 * Builds and sends share requests to WeChat, Weibo and QQ from one process-wide instance.
 * getInstance hands out the single SNSManager. The WeChat and Weibo API handles are created lazily
 * by their getters and then reused by every share method, so the Weibo handle keeps whichever
 * Activity was passed first. WeChat shares wrap a webpage or an image in a WXMediaMessage, choose
 * a scene from the share-type constant and send it with sendReq. Weibo shares build a
 * single-message or multi-message request, and QQ shares fill a Bundle and post the call to the
 * main thread. QQ results arrive in QQShareListener, and Weibo results arrive in
 * WeiboEntryActivity.
 */
package com.belroria.eliveandroid.wxapi;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

public class SNSManager {



    /**
     * The sole instance, created on the first getInstance call.
     */
    private static SNSManager snsManager = null;
    /**
     * Null until getmWXShareAPI first runs; after that every WeChat share method uses this handle.
     */
    private IWXAPI mWXShareAPI;
    /**
     * Created with the first Activity passed to getmWeiboShareAPI; later calls reuse it and ignore
     * their own Activity argument.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    public static final String TAG = "SNSManager";
    /**
     * App id passed to Tencent.createInstance on every QQ share.
     */
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    //微信分享类型（好友 / 朋友圈）
    public static final int SHARE_TYPE_WX_FRIENDS=0;
    public static final int SHARE_TYPE_WX_TIMELINE=1;
    //微博分享
    public static final int SHARE_TYPE_WB=2;
    //QQ分享
    public static final int SHARE_TYPE_QQ=3;


    private SNSManager() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized SNSManager getInstance() {
        if (snsManager == null) {
            snsManager = new SNSManager();
        }
        return snsManager;
    }

    public IWXAPI getmWXShareAPI() {
        if(mWXShareAPI==null){
            mWXShareAPI = WXAPIFactory.createWXAPI(Deeper.context, Deeper.weixin_app_id, false);
            // Registration is attempted only here, on the call that creates the handle, and only
            // if WeChat is installed at that moment.
            if (mWXShareAPI.isWXAppInstalled()) {
                mWXShareAPI.registerApp(Deeper.weixin_app_id);
            }

        }
        return mWXShareAPI;
    }
    public IWeiboShareAPI getmWeiboShareAPI(Activity context){
        if(mWeiboShareAPI==null){
            mWeiboShareAPI =  WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
            // As with WeChat, registerApp runs only once, when the handle is created, and only if
            // the Weibo app is installed then.
            if(mWeiboShareAPI.isWeiboAppInstalled()){
                mWeiboShareAPI.registerApp();
            }
        }
        return mWeiboShareAPI;

    }
    public boolean isWXAppInstalled() {
        return getmWXShareAPI().isWXAppInstalled();
    }

    public boolean isWeiboAppInstalled(Activity context) {
        return getmWeiboShareAPI(context).isWeiboAppInstalled();
    }

    /**
     * Finds QQ by scanning every installed package for the mobile QQ package name rather than
     * asking the Tencent SDK. It returns false when the list is null or the name is not found.
     */
    public boolean isQQAppInstalled(Activity context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq"))
                    return true;
            }
        }
        return false;
    }

    /**
     * One shared listener receives the result of every QQ share and shows a toast for each
     * outcome.
     */
    public QQShareListener qqShareListener = new QQShareListener();

    /**
     * shareType is stored unchanged as the QQ SDK's req_type, so callers pass the SDK's own type
     * value. thumb is sent as an image URL string, not as a bitmap.
     */
    public void shareToQQ(final Activity context, String shareUrl, String title, String desc,String thumb, int shareType) {
        final Tencent mTencent = Tencent.createInstance(APP_ID, Deeper.context);

        final Bundle params = new Bundle();

        params.putInt("req_type", shareType);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", thumb);
        // The Tencent call is posted to the main handler, so this method can be called from any
        // thread and returns before the share starts.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override public void run() {
                if(mTencent!=null)
                    mTencent.shareToQQ(context, params,qqShareListener);
            }
        });
    }

    /**
     * Every toast uses Deeper.context rather than the Activity that started the share.
     */
    public class QQShareListener implements IUiListener {
        @Override
        public void onCancel() {
            Toast.makeText(Deeper.context, Deeper.context.getString(R.string.errcode_cancel), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(Deeper.context, Deeper.context.getString(R.string.errcode_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError e) {
            // The UiError's toString output is appended to the error text.
            Toast.makeText(Deeper.context,  Deeper.context.getString(R.string.errcode_error)+e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * pre becomes the prefix of the transaction id. Any shareType other than
     * SHARE_TYPE_WX_FRIENDS, including SHARE_TYPE_WB, sends the share to the timeline.
     */
    public void shareWebPage(String shareUrl, String title, String desc, Bitmap thumbBmp, int shareType,String pre) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(pre);
        req.message = msg;
        if(shareType==SHARE_TYPE_WX_FRIENDS){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        getmWXShareAPI().sendReq(req);
    }

    public void shareImage(byte[] imageData,String pre,int shareType){
        WXImageObject imgObj = new WXImageObject();
        imgObj.imageData = imageData;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The same bytes serve as the full image and, downscaled by BitmapUtil, as the thumbnail.
        msg.setThumbImage(BitmapUtil.createBitmapThumbnail_WX(imageData));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(pre);
        req.message = msg;
        // Unlike shareWebPage, only the two WX types set a scene here; any other value leaves
        // req.scene as the Req constructor set it.
        switch (shareType){
            case SHARE_TYPE_WX_FRIENDS:
                req.scene = SendMessageToWX.Req.WXSceneSession;

                break;
            case SHARE_TYPE_WX_TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        getmWXShareAPI().sendReq(req);
    }
    /**
     * Follows the same steps as the byte-array overload, but the SDK reads the image from a file
     * path and the thumbnail is built from that path.
     */
    public void shareImage(String imgPath,String pre,int shareType){
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgPath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.setThumbImage(BitmapUtil.createBitmapThumbnail_WX(imgPath));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(pre);
        req.message = msg;
        switch (shareType){
            case SHARE_TYPE_WX_FRIENDS:
                req.scene = SendMessageToWX.Req.WXSceneSession;

                break;
            case SHARE_TYPE_WX_TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        getmWXShareAPI().sendReq(req);
    }

    /**
     * Makes a transaction id from the current time in milliseconds, prefixed by type when type is
     * not null. For example, type "img" at time 12345 gives "img12345", and a null type gives
     * "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 发送网页消息给微博
     * @param context
     * @param title
     * @param desc
     * @param thumbBmp
     * @param actionUrl
     */
    public void shareWeiboWebPageMessage(Activity context,String title,String desc,Bitmap thumbBmp,String actionUrl) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each webpage object, so repeated shares of the same URL still
        // get distinct identities.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = desc;
        // 设置 Bitmap 类型的图片到网页对象里
        mediaObject.setThumbImage(thumbBmp);
        mediaObject.actionUrl = actionUrl;
        // desc also serves as the fallback text. title becomes the text object, and thumbBmp is
        // attached twice: once as the webpage thumbnail and once as a standalone image.
        mediaObject.defaultText = desc;

        TextObject textObject = new TextObject();
        textObject.text = title;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(thumbBmp);


        // Text, image and webpage travel together in one multi-message request.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        weiboMessage.mediaObject = mediaObject;
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Weibo transactions are plain millisecond timestamps with no prefix, unlike
        // buildTransaction.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        getmWeiboShareAPI(context).sendRequest( request);
    }

    /**
     * Sends the raw image bytes as a single-message request, with no text or thumbnail.
     */
    public void shareWeiboImageMessage(Activity context,byte[] imageData){
        ImageObject imageObject = new ImageObject();
        imageObject.imageData = imageData;
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = imageObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;


        getmWeiboShareAPI(context).sendRequest( request);
    }
    public void shareWeiboImageMessage(Activity context,String imageUrl){
        ImageObject imageObject = new ImageObject();

        // decodeFile loads the whole file into a Bitmap. If the path cannot be decoded, it returns
        // null, and that null is passed to setImageObject.
        imageObject.setImageObject(BitmapFactory.decodeFile(imageUrl));
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = imageObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;


        getmWeiboShareAPI(context).sendRequest( request);
    }





}
