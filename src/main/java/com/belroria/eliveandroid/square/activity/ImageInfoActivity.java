/*
 * Shows the images of one post in a full-screen pager, with controls for liking, saving and
 * sharing. The caller passes an ImageInfoEntity with image URLs, matching thumbnail URLs, a start
 * index, text, a like count and a like state. initView binds the views, and initData builds one
 * PhotoView per image and fills in the counters. Like posts a LIKE interaction, and its SUCCESS
 * reply updates the count. Save and share copy the current image to a file on a background
 * executor, and share then hands that file's path to SNSManager. Leaving returns the like state to
 * the caller, and tapping a photo toggles the text and the bottom bar.
 */
package com.belroria.eliveandroid.square.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.adapter.ImageInfoPagerAdapter;
import com.belroria.eliveandroid.square.entity.ImageInfoEntity;
import com.belroria.eliveandroid.square.view.PhotoView;
import com.belroria.eliveandroid.square.view.PhotoViewAttacher;
import com.belroria.eliveandroid.square.view.ViewPagerFixed;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.FileUtils;
import com.belroria.eliveandroid.utils.MD5Util;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.wxapi.SNSManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageInfoActivity extends BaseActivityMonitorService implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener{

    private static final String TAG = "ImageInfoActivity";
    /**
     * outActivity passes this as the result code, not as a request code.
     */
    public static final int REQUEST = 1000;

    private Context context;
    private List<String> uris;
    private List<String> thumbList;
    private RelativeLayout rl_save;
    private RelativeLayout rl_share_bg;
    private RelativeLayout rl_share;
    private ViewPagerFixed pager;
    private TextView tv_content;
    private TextView tv_position;
    private TextView tv_like;
    private RelativeLayout rl_trip_like;
    private Button btn_cancel;
    private ImageInfoPagerAdapter adapter;
    /**
     * Like count shown in tv_like. It grows by one on each successful LIKE reply.
     */
    private int pn;
    private String contId;
    private RelativeLayout rl_share_wx;
    /**
     * Path of the saved file for the page on screen, or null. The save worker sets it, a page
     * change clears it, and shareActionUrl needs it.
     */
    private String file_path ;
    private RelativeLayout rl_share_moments;
    /**
     * Index of the page on screen. It starts at the entity's position and follows onPageSelected.
     */
    private int position;
    private String cont;
    private LinearLayout ll_bottom;
    private LinearLayout ll_bottom_button;

    private int shareType;
    private String userid;
    private DisplayImageOptions options;

    /**
     * Holds one PhotoView per URL, in uris order. initListViews creates the list on first use, and
     * the pager adapter is built from it.
     */
    private ArrayList<View> listViews = null;

    /**
     * Once true, further taps on like only show a toast. The final value goes back to the caller.
     */
    private boolean islike;
    private int ctype;
    private ImageView iv_back;
    ImageInfoEntity infoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_image);
        context = this;
        userid = Deeper.getInstance().mUser.getUserid()+"";
        infoEntity = (ImageInfoEntity) getIntent().getSerializableExtra("entity");
        // Without an entity extra the layout is shown, but no view is looked up and no listener is
        // set.
        if (infoEntity!=null){
            position =  infoEntity.position;
            cont =  infoEntity.cont;
            uris =  infoEntity.imgList;
            thumbList =  infoEntity.thumbList;
            pn =  infoEntity.pn;
            contId =  infoEntity.contId;
            islike =  infoEntity.isLike;
            ctype =  infoEntity.getCtype();
            initView();
        }

    }

    private void initView() {
        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        rl_trip_like = (RelativeLayout) findViewById(R.id.rl_trip_like);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_share_bg = (RelativeLayout) findViewById(R.id.rl_share_bg);
        rl_share_wx = (RelativeLayout) findViewById(R.id.rl_share_wx);
        rl_share_moments = (RelativeLayout) findViewById(R.id.rl_share_moments);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_content = (TextView) findViewById(R.id.tv_desc);
        tv_like = (TextView) findViewById(R.id.tv_like);
        pager = (ViewPagerFixed) findViewById(R.id.ViewPagerFixed);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bottom_button = (LinearLayout) findViewById(R.id.ll_bottom_button);
        // Lets long post text scroll inside its own view.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        iv_back = (ImageView) findViewById(R.id.iv_back);

        rl_save.setOnClickListener(this);
        rl_trip_like.setOnClickListener(this);
        rl_share.setOnClickListener(this);

        rl_share_bg.setOnClickListener(this);
        rl_share_moments.setOnClickListener(this);
        rl_share_wx.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // initData needs the views found above, in particular pager, tv_like, tv_position and
        // tv_content.
        initData();
    }

    public void initData() {
        pager.addOnPageChangeListener(pageChangeListener);
        // thumbList is read with the same index as uris, so it must be at least as long. The
        // options are rebuilt each pass so every page uses its own thumbnail as placeholder. They
        // must be built before initListViews, which reads the field. The thumbnail is the one the
        // timeline has shown, taken from the loader's memory without reading the network on the
        // main thread; a page whose thumbnail is not there has no placeholder.
        for (int i=0;i<uris.size();i++){
            List<Bitmap> thumbs = MemoryCacheUtils.findCachedBitmapsForImageUri(thumbList.get(i), ImageLoader.getInstance().getMemoryCache());
            Drawable drawable = new BitmapDrawable(thumbs.isEmpty() ? null : thumbs.get(0));
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(drawable)
                    .showImageOnFail(drawable)
                    .showImageForEmptyUri(drawable)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();

            initListViews(uris.get(i));
        }
        // The adapter reads the list filled by the loop, so it must be created after the loop.
        ImageInfoPagerAdapter adapter = new ImageInfoPagerAdapter(listViews);
        pager.setAdapter(adapter);
        // Opens on the image the caller chose. The 10 dp page margin is converted to pixels for
        // the device density.
        pager.setCurrentItem(position);
        pager.setPageMargin(DensityUtil.dip2px(this, 10));

        if (islike){
            Drawable drawable= getResources().getDrawable(R.drawable.square_like_select);
            // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
            // to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tv_like.setCompoundDrawables(drawable,null,null,null);
        }else{
            Drawable drawable= getResources().getDrawable(R.drawable.trip_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tv_like.setCompoundDrawables(drawable,null,null,null);
        }
        // Shown one-based: index 0 of 5 images reads 1/5.
        tv_position.setText((position + 1) + "/" + uris.size());
        tv_like.setText(pn+"");
        // cont must not be null here. Blank text leaves the view's layout text in place.
        if (!StringUtils.isEmpty(cont.trim())){
            tv_content.setText(cont);
        }
    }

    /**
     * Handles the LIKE reply on the main thread. State changes only on SUCCESS with LIKE in arg1.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case InteractionProtocol.SUCCESS:
                    // arg1 == 2: like request succeeded
                    if (msg.arg1==InteractionProtocol.LIKE){
                        Drawable drawable= getResources().getDrawable(R.drawable.square_like_select);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        tv_like.setCompoundDrawables(drawable,null,null,null);
                        // Counts locally instead of reloading: a shown count of 7 becomes 8, the
                        // icon turns selected, and later like taps are refused.
                        pn++;
                        tv_like.setText(pn+"");
                        islike = true;
                    }
                    break;
                case InteractionProtocol.FAIL:
                    // Every failure shows the no-network message, whatever its cause.
                    ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                outActivity();
                break;
            case R.id.rl_save:
                // Saves the current page, and the worker reports the outcome as a toast.
                savePic(uris.get(position),false);
                break;
            case R.id.rl_trip_like:
                // A like request goes out only when the post is not yet liked and a network is
                // present.
                if (!islike){
                    if (CommonUtils.hasNetWork(this)) {
                        MyLog.d(TAG, "conId:" + contId + ",userid:" + userid);
                        new InteractionProtocol(userid, ctype, InteractionProtocol.LIKE, contId, handler).execute();

                    } else {
                        ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));
                    }
                }else{
                    ToastUtils.showStringToast(context,context.getString(R.string.square_hot_is_like));
                }
                break;
            case R.id.rl_share:
                // Starts saving the current page so file_path can be ready by the time a target is
                // chosen. The panel opens at once, and a target tapped before the save ends gets
                // the share toast instead.
                savePic(uris.get(position),true);
                rl_share_bg.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_share_wx:
                shareType = 1;
                intoShare(shareType);
                break;
            case R.id.rl_share_moments:
                shareType = 2;
                intoShare(shareType);
                break;
            case R.id.btn_cancel:
                rl_share_bg.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Appends one black, full-size PhotoView and starts loading uri into it, using the options
     * field as it is at this call. A tap on the view reaches onPhotoTap.
     */
    private void initListViews(String uri) {
        if (listViews == null) {
            listViews = new ArrayList<>();
        }
        PhotoView photo = new PhotoView(this);
        photo.setBackgroundColor(0xFF000000);
        photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().displayImage(uri, photo, options);
        photo.setOnPhotoTapListener(this);
        listViews.add(photo);
    }

    /**
     * Only codes 1 and 2 are handled here. The client check comes before any file is sent.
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
            default:
                MyLog.d(TAG, "shareType 是 非法值：" + shareType);
                break;
        }
    }


    private void shareActionUrl() {
        // Same mapping as the scene argument: 1 gives 0 and 2 gives 1, and any other value keeps
        // 0.
        int share_type = 0;
        switch (shareType) {
            case 1:
                share_type = 0;
                break;
            case 2:
                share_type = 1;
                break;
        }
        // A null path means the save for the page shown has not finished, failed, or belonged to a
        // page since left. The user then gets a toast instead of a share.
        if (file_path!=null){
            SNSManager.getInstance().shareImage(file_path, "jpg", share_type);
        }else{
            ToastUtils.showStringToast(this,getString(R.string.square_share_toast));
        }
    }



    /**
     * 保存图片
     */
    private void savePic(final String path, final boolean isShare) {
        // Runs on Deeper.exec rather than the main thread, so every piece of user feedback goes
        // through showToastOnThread.
        Runnable savePic = new Runnable() {
            @Override
            public void run() {
                // Blocks this worker until the loader returns the bitmap, or null when loading
                // fails.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);

                // The folder is created on first use.
                String imgDir = "/mnt/sdcard/carinternet/pic/";
                if (!FileUtils.isFileExist(imgDir)) {
                    FileUtils.makeDir(imgDir);
                }

                // The file name is the MD5 of the source URL, so the same image always maps to the
                // same file. An existing file is not written again; a share just takes its path.
                // file_path is kept only while the saved image is still the page shown.
                File file = new File("/mnt/sdcard/carinternet/pic/" + MD5Util.getMD5String(path) + ".jpg");
                if (file.exists()) {
                    if (!isShare) {
                        showToastOnThread(ImageInfoActivity.this, "图片已经下载！");
                    } else if (path.equals(uris.get(position))) {
                        file_path = file.getAbsolutePath();
                    }
                } else {
                    if (bitmap == null) {
                        showToastOnThread(ImageInfoActivity.this, "图片下载失败！");
                    } else {
                        if (BitmapUtil.saveBitmap(bitmap, file)) {
                            try {
                                // Also adds the image to the system gallery. file_path is stored
                                // only if this call succeeds, so a FileNotFoundException leaves
                                // sharing unavailable for this page.
                                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), "/mnt/sdcard/elive/pic/" + MD5Util.getMD5String(path) + ".jpg", null);
                                if (path.equals(uris.get(position))) {
                                    file_path = file.getAbsolutePath();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Asks the media scanner to index the new file so that gallery apps
                            // list it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                            if (!isShare) {
                                showToastOnThread(ImageInfoActivity.this, "图片下载成功！");
                            }
                        } else {
                            showToastOnThread(ImageInfoActivity.this, "图片下载失败！");
                        }
                    }
                }
            }
        };
        // Submitting returns at once. The result arrives later through file_path and toasts.
        Deeper.exec.submit(savePic);

    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int location) {
            // file_path belonged to the previous page, so it is cleared. A share now needs a new
            // save, which the share button starts.
            position = location;
            file_path = null;
            tv_position.setText((position + 1) + "/" + uris.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onPhotoTap(View view, float x, float y) {
        tabPhoto();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back press, the like state is returned and the activity finished. The key still goes
        // on to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            outActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toasts must be shown on the main thread, so the save worker posts them through
     * runOnUiThread.
     */
    private void showToastOnThread(final Context context, final String showString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showStringToast(context, showString);
            }
        });
    }

    /**
     * Puts islike under "like" inside a Bundle stored as the "data" extra, and sets REQUEST as the
     * result code.
     */
    private void outActivity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("like",islike);
        intent.putExtra("data",bundle);
        setResult(REQUEST,intent);
        finish();
    }

    /**
     * Android calls this only when the activity handles orientation changes itself. It hides the
     * bottom buttons in landscape and shows them in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            //如果是横屏 ：
            MyLog.d(TAG,"横屏================");
            ll_bottom_button.setVisibility(View.GONE);
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            //如果是竖屏 ：
            MyLog.d(TAG,"竖屏=====================");
            ll_bottom_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses tv_content's visibility as the toggle state. When the bar is shown again, the
     * orientation rule is applied again, so the buttons stay hidden in landscape.
     */
    private void tabPhoto(){
        if(tv_content.getVisibility() == View.VISIBLE){
            tv_content.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
        }else{
            ll_bottom.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.VISIBLE);
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                //如果是横屏 ：
                MyLog.d(TAG,"横屏================");
                ll_bottom_button.setVisibility(View.GONE);
            }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                //如果是竖屏 ：
                MyLog.d(TAG,"竖屏=====================");
                ll_bottom_button.setVisibility(View.VISIBLE);
            }
        }
    }

}
