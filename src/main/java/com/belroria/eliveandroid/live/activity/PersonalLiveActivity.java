/*
 * Plays a personal live stream in a centred 9:16 frame, with an overlay for the anchor's info and
 * the like, share and report controls, and switches to an end panel with replay pictures once the
 * live has ended. onCreate sizes the video and then builds the screen from a list entity passed in
 * the intent, from a details request keyed by cid, or from both. Both paths meet in setDataView,
 * which either starts the player or calls liveEnd. Every network reply arrives as a message on one
 * Handler, which also drives a repeating details refresh: FINISH schedules UPDATE, and UPDATE
 * either requests details again or, once the details say the live ended, calls liveEnd. The
 * handler and the click handler share stateError and isFirst, which decide what a retry
 * re-requests and whether a details reply rebuilds the screen.
 */
package com.belroria.eliveandroid.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.index.entity.LiveGetEntity;
import com.belroria.eliveandroid.live.entity.LiveDetail;
import com.belroria.eliveandroid.live.entity.QueryFilesEntity;
import com.belroria.eliveandroid.live.ptotocol.LiveDetailsProtocol;
import com.belroria.eliveandroid.live.ptotocol.QueryFilesProtocol;
import com.belroria.eliveandroid.live.util.LiveShareUtil;
import com.belroria.eliveandroid.live.view.ChildViewPager;
import com.belroria.eliveandroid.live.view.LivePicAdapter;
import com.belroria.eliveandroid.live.view.MyPagerAdapter;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.protocol.ReportProtocol;
import com.belroria.eliveandroid.square.view.ReportDialog;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.RoundImageView;
import com.belroria.eliveandroid.wxapi.SNSManager;
import com.belroria.media.widget.VideoView;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 观看个人直播
 */
public class PersonalLiveActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private String TAG = PersonalLiveActivity.class.getSimpleName();

    private ChildViewPager pager_pic;
    private ViewPager myViewPager;
    /**
     * tv is the message inside view_error and tv_watch is its retry button; tv_vn and tv_pn show
     * the counts on the end panel, tv_look shows the watch count in the header, and tv_num shows
     * the "current/total" picture counter.
     */
    private TextView tv, tv_watch, tv_vn, tv_pn, tv_name, tv_look, tv_num;
    private RoundImageView img_header;
    private ImageView iv_like, iv_share, iv_report, iv_close, iv_friend, iv_timeline, iv_qq,
            iv_sina, iv_pic, iv_playPic;
    private ProgressBar pb_loading_video, pb_loading_pic;
    private VideoView videoView;
    private View view_error;
    private RelativeLayout rl_end;
    private LinearLayout ll_share;			//分享容器
    /**
     * Live state copied from whichever entity last built the screen; setDataView compares it with
     * LiveDetail.STATE_END to choose between playback and the end panel.
     */
    private int state;
    /**
     * isLike is read from SharedPreferences in setDataView and copied into the first LiveDetail
     * reply.
     */
    private boolean isLike,showShare = false;	//分享是否显示
    private LiveDetail liveDetail;			//直播详情实体
    private LiveGetEntity liveGetEntity;	//直播列表实体
    private ReportDialog reportDialog;
    private SharedPreferences sharedPreferences;
    private String nick, head, sid, url, userid, title;	//主播名称、头像路径、流id、直播地址，用户id，直播标题
    private int pn, vn, cid, curPosition, size;		//点赞数，看过数，课程id,当前图片位置,图片数量
    /**
     * UPDATE is the handler message that triggers a details refresh; as a case label beside the
     * protocol constants it must differ from all of them. DEFAULT only marks that no share
     * platform has been picked yet.
     */
    private final int UPDATE = 10000, DEFAULT = 1000;
    private int shareType = DEFAULT;		//分享平台
    private Activity context;
    /**
     * Size of the 9:16 box computed in onCreate and applied to the video view in initView.
     */
    private float videoHeight, videoWidth;
    public static final int ERROR_NOT = -1,ERROR_INIT = 0, ERROR_PIC = 1, ERROR_VIDEO = 2;		//无异常，初始化异常，回放图片异常，视频异常
    /**
     * Set by whichever step failed; the retry button re-queries pictures for ERROR_PIC and details
     * for any other value, and the first details reply rebuilds the screen for ERROR_VIDEO or
     * ERROR_INIT.
     */
    private int stateError;	//异常状态
    /**
     * Cover picture path that setBg blurs into iv_pic; it comes from the intent or the list
     * entity, and initDataView(LiveDetail) overwrites it.
     */
    private String img;
    /**
     * Stays true until the first details SUCCESS, separating the initial load from the periodic
     * refresh; a details FAIL shows the error screen only while it is true.
     */
    private boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_live);
        context = this;
        // Kept as a string because it is concatenated into preference keys and passed to the
        // protocols.
        userid = "" + Deeper.getInstance().mUser.getUserid();
        float h = Deeper.displayMetrics.heightPixels;
        float w = Deeper.displayMetrics.widthPixels;
        // Fits a 9:16 portrait box inside the screen: for 1280x800 the ratio 1.6 is below 1.78, so
        // height stays 1280 and width becomes 720; for 2340x1080 the width stays 1080 and the
        // height becomes 1920.
        if(h/w<16/9f){
            videoHeight = h;
            videoWidth = h / (16 / 9f);
        }else{
            videoWidth = w;
            videoHeight = w * (16 / 9f);
        }
        // Must run before initDataView or setInternetError, which use the views it looks up.
        initView();
        // The screen opens either with a list entity or with only a cid and a cover picture path.
        liveGetEntity = (LiveGetEntity) getIntent().getSerializableExtra("entity");
        if (liveGetEntity == null) {
            cid = getIntent().getIntExtra("cid", 0);
            img = getIntent().getStringExtra("img");
            if (CommonUtils.hasNetWork(this)) {
                new LiveDetailsProtocol(userid, cid, LiveDetailsProtocol.FLAG_WATCH, handler).execute();
            } else {
                stateError = ERROR_INIT;
                setInternetError();
            }
        }else{
            cid = liveGetEntity.getCid();
            img = liveGetEntity.getApic();
            // For an entity that has already ended no details request is made, so no refresh cycle
            // starts; setDataView then shows the end panel from the entity alone.
            if (liveGetEntity.getState() < LiveDetail.STATE_END) {
                if (CommonUtils.hasNetWork(this)) {
                    new LiveDetailsProtocol(userid, cid, LiveDetailsProtocol.FLAG_WATCH, handler).execute();
                } else {
                    stateError = ERROR_INIT;
                    setInternetError();
                }
            }
        }
        // The entity path shows its data at once, before any details reply; that reply later
        // rebuilds the screen only in the cases named at the details handler.
        if (liveGetEntity != null) {
            initDataView(liveGetEntity);
        }
        // Shows the blurred cover on every path until the player is prepared.
        setBg();
        if (CommonUtils.hasNetWork(this)) {
            // Records a view of this live; for a SUCCESS reply the handler acts only when arg1 is
            // LIKE, and a FAIL reply shows the no-network toast.
            new InteractionProtocol("" + userid, InteractionProtocol.CTYPE_PERSONAL, InteractionProtocol.SCAN, "" + cid, handler).execute();
        }
    }
    /**
     * 异常操作
     */
    private void setInternetError() {
        // Hides like, share and report as well; initDataView(LiveDetail) shows them again, while
        // the entity overload leaves them as they are.
        pb_loading_video.setVisibility(View.GONE);
        view_error.setVisibility(View.VISIBLE);
        tv.setText("亲，网络不好数据加载失败");
        tv_watch.setText("重新加载");
        tv_watch.setVisibility(View.VISIBLE);

        iv_like.setVisibility(View.INVISIBLE);
        iv_share.setVisibility(View.INVISIBLE);
        iv_report.setVisibility(View.INVISIBLE);
    }
    /**
     * 布局初始化
     */
    private void initView() {
        // Outer pager pages: index 0 holds the layout_transparent view and index 1 the controls
        // layout.
        List<View> mListViews = new ArrayList<View>();
        View layout_watch_live_cont = getLayoutInflater().inflate(R.layout.layout_watch_live_cont, null);
        View layout_transparent = getLayoutInflater().inflate(R.layout.layout_transparent, null);

        mListViews.add(layout_transparent);
        mListViews.add(layout_watch_live_cont);

        videoView = (VideoView) findViewById(R.id.videoView);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        pb_loading_video = (ProgressBar)findViewById(R.id.pb_loading_video);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        view_error = findViewById(R.id.view_error);
        tv = (TextView) findViewById(R.id.tv);
        tv_watch = (TextView) view_error.findViewById(R.id.tv_watch);
        tv_watch.setOnClickListener(this);
        // The MATCH_PARENT values are overwritten with the computed box, which is then centred, so
        // any spare screen area stays outside the video.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = (int)videoHeight;
        layoutParams.width = (int)videoWidth;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);


        MyLog.d(TAG, "videoHeight="+videoHeight+","+videoWidth);

        pager_pic = (ChildViewPager)layout_watch_live_cont.findViewById(R.id.pager_pic);
        tv_vn = (TextView)layout_watch_live_cont.findViewById(R.id.tv_vn);
        tv_pn = (TextView)layout_watch_live_cont.findViewById(R.id.tv_pn);
        ll_share = (LinearLayout)layout_watch_live_cont.findViewById(R.id.ll_share);
        tv_name = (TextView)layout_watch_live_cont.findViewById(R.id.tv_name);
        tv_look = (TextView)layout_watch_live_cont.findViewById(R.id.tv_look);
        img_header = (RoundImageView)layout_watch_live_cont.findViewById(R.id.img_header);
        iv_like = (ImageView)layout_watch_live_cont.findViewById(R.id.iv_like);
        iv_share = (ImageView)layout_watch_live_cont.findViewById(R.id.iv_share);
        pb_loading_pic = (ProgressBar)layout_watch_live_cont.findViewById(R.id.pb_loading_pic);
        rl_end = (RelativeLayout)layout_watch_live_cont.findViewById(R.id.rl_end);
        iv_playPic = (ImageView)layout_watch_live_cont.findViewById(R.id.iv_playPic);
        tv_num = (TextView)layout_watch_live_cont.findViewById(R.id.tv_num);

        iv_friend = (ImageView)layout_watch_live_cont.findViewById(R.id.iv_friend);
        iv_timeline = (ImageView)layout_watch_live_cont.findViewById(R.id.iv_timeline);
        iv_qq = (ImageView)layout_watch_live_cont.findViewById(R.id.iv_qq);
        iv_sina = (ImageView)layout_watch_live_cont.findViewById(R.id.iv_sina);
        iv_report = (ImageView) layout_watch_live_cont.findViewById(R.id.iv_report);
        iv_report.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_playPic.setOnClickListener(this);

        iv_friend.setOnClickListener(this);
        iv_timeline.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        MyPagerAdapter myAdapter = new MyPagerAdapter(mListViews);
        myViewPager = (ViewPager)findViewById(R.id.viewpager);
        myViewPager.setAdapter(myAdapter);
        // Opens on the controls page; liveEnd forces this page again.
        myViewPager.setCurrentItem(1);

        // The "elive" preferences hold the per-user, per-live like flags.
        sharedPreferences = getSharedPreferences("elive", MODE_PRIVATE);

        initPagerPicAction();
    }

    /**
     * 图片查看滑动
     */
    private void initPagerPicAction(){
        // Positions are zero-based, so the third of 12 pictures reads "3/12"; size is set when the
        // replay list arrives.
        pager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curPosition = position;
                tv_num.setText((curPosition+1)+"/"+size);
            }
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * 视频播放监听
     */
    private void initAction_VideoView() {

        // setBg makes iv_pic visible and starts the blur, and the next line hides it so the
        // playing video is not covered.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                MyLog.d(TAG, "onPrepared");
                setBg();
                iv_pic.setVisibility(View.GONE);
                pb_loading_video.setVisibility(View.GONE);
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                MyLog.d(TAG, "onError what:"+what+",extra:"+extra);
                // Only this error code stops the refresh and shows the end-of-live text over the
                // blurred cover; other codes are only logged, and every code returns false.
                if (what == -10000) {
                    handler.removeMessages(UPDATE);
                    setBg();
                    pb_loading_video.setVisibility(View.GONE);
                    view_error.setVisibility(View.VISIBLE);
                    tv.setText(getResources().getString(R.string.toast_live_end));
                }
                return false;
            }
        });

        // End of the stream is treated as the end of the live.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer arg0) {
                MyLog.d(TAG, "onCompletion");
                setBg();
                liveEnd();
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                MyLog.d(TAG, "onInfo what:"+what+",extra:"+extra);
                // The spinner follows the player's buffering start and end events.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    pb_loading_video.setVisibility(View.VISIBLE);
                }
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    pb_loading_video.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * 直播结束
     */
    private void liveEnd() {
        // Drops an UPDATE already queued so the delayed refresh does not send another details
        // request.
        handler.removeMessages(UPDATE);
        pb_loading_video.setVisibility(View.INVISIBLE);
        rl_end.setVisibility(View.VISIBLE);
        iv_report.setVisibility(View.VISIBLE);
        myViewPager.setCurrentItem(1);
        // Consuming every touch locks the outer pager on the controls page, so the end panel
        // cannot be swiped away.
        myViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // vn and pn carry the latest values from the refresh, so the end panel shows updated
        // counts.
        String vnStr = "<big><big>" + vn + "</big></big>";
        String pnStr = "<big><big>" + pn + "</big></big>";
        tv_vn.setText(Html.fromHtml(vnStr));
        tv_pn.setText(Html.fromHtml(pnStr));

    }

    /**
     * 图片模糊处理
     */
    private void setBg() {
        iv_pic.setVisibility(View.VISIBLE);
        BitmapUtil.setBlurBitmap(this, iv_pic, img);
    }

    /**
     * 初始化数据
     *
     * @param liveDetail
     */
    private void initDataView(LiveDetail liveDetail) {
        // Overload used for a details reply; unlike the entity overload it also takes the cover
        // into img and re-shows the buttons that setInternetError hid.
        this.nick = liveDetail.getNick();
        this.head = liveDetail.getHead();
        this.sid = liveDetail.getSid();
        this.vn = liveDetail.getVn();
        this.state = liveDetail.getState();
        this.img = liveDetail.getApic();
        this.pn = liveDetail.getPn();
        this.title = liveDetail.getTitle();
        iv_like.setVisibility(View.VISIBLE);
        iv_share.setVisibility(View.VISIBLE);
        iv_report.setVisibility(View.VISIBLE);
        setDataView();
    }

    /**
     * Overload used for the intent entity; img was already set in onCreate, and button visibility
     * is left unchanged.
     */
    private void initDataView(LiveGetEntity liveGetEntity) {
        this.nick = liveGetEntity.getNick();
        this.head = liveGetEntity.getHead();
        this.sid = liveGetEntity.getSid();
        this.vn = liveGetEntity.getVn();
        this.state = liveGetEntity.getState();
        this.pn = liveGetEntity.getPn();
        this.title = liveGetEntity.getTitle();
        setDataView();
    }

    /**
     * 设置界面显示
     */
    private void setDataView(){
        // The key joins user id, cid and a suffix, so user "42" watching cid 7 reads "427is_like".
        isLike = sharedPreferences.getBoolean(userid + cid + "is_like", false);
        if (isLike) {
            iv_like.setImageResource(R.drawable.icon_live_like_select);
        } else {
            iv_like.setImageResource(R.drawable.icon_live_like);
        }
        // The dialog gets this handler, so its outcome comes back as the ReportProtocol SUCCESS or
        // FAIL cases.
        reportDialog = new ReportDialog(this,ReportDialog.CTYPE_PERSONAL,""+cid,handler);
        // Header avatar options: the default header icon for an empty or failed URI, cached in
        // memory and on disk, and decoded as RGB_565 at two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_header).showImageOnFail(R.drawable.icon_header)
                .cacheInMemory(true).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片的解码类型
        tv_name.setText(nick);
        tv_look.setText(""+vn);
        ImageLoader.getInstance().displayImage(head, img_header,options);
        String vnStr = "<big><big>"+vn+"</big></big>";
        String pnStr = "<big><big>"+pn+"</big></big>";
        tv_vn.setText(Html.fromHtml(vnStr));
        tv_pn.setText(Html.fromHtml(pnStr));
        if (state >= LiveDetail.STATE_END) {//如果状态为结束的
            liveEnd();
        }else{
            // Pull address built by wrapping sid between a fixed prefix and the .flv suffix.
            url = "http://pull.example/live/" + sid + ".flv";
            if (CommonUtils.hasNetWork(this)) {
                // ERROR_NOT marks that playback was started, so the first details reply will not
                // set the player up again.
                stateError = ERROR_NOT;
                initAction_VideoView();
                videoView.setVideoPath(url);
                videoView.requestFocus();
                videoView.start();
            }else{
                // ERROR_VIDEO lets the first details reply rebuild the screen and start playback
                // once it arrives.
                stateError = ERROR_VIDEO;
                setInternetError();
            }
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreate hands it to the protocols; it
     * runs on the main looper that created it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The case labels come from several protocol classes plus UPDATE and must all be
            // distinct constants, or the switch would not compile.
            switch (msg.what) {
                case InteractionProtocol.SUCCESS:  //点赞结果
                    // Only a LIKE reply changes the icon and stores the flag; any other arg1 is
                    // ignored.
                    if (msg.arg1 == InteractionProtocol.LIKE) {
                        iv_like.setImageResource(R.drawable.icon_live_like_select);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(userid + cid + "is_like", true);
                        // commit writes synchronously, so the flag is stored before setDataView
                        // reads it on a rebuild.
                        editor.commit();
                    }
                    break;
                case LiveDetailsProtocol.SUCCESS:  //直播详情获取成功
                    MyLog.d(TAG, "isFirst="+isFirst);
                    liveDetail = (LiveDetail) msg.obj;
                    // Refresh replies only update the watch count and keep vn and pn for the end
                    // panel; the like count is shown only there.
                    if (!isFirst) {
                        tv_look.setText(""+liveDetail.getVn());
                        vn = liveDetail.getVn();
                        pn = liveDetail.getPn();
                    }else{
                        // The stored like flag is carried into the detail object before it can be
                        // used to rebuild the screen.
                        liveDetail.setLike(isLike);
                        // Only the first detail reply may rebuild the screen, and only when
                        // nothing was built from the list entity, when that build could not
                        // start playback for lack of network, or when a failed first request hid
                        // the buttons and its retry shows the video spinner. Otherwise the player
                        // would be set up a second time.
                        if (liveGetEntity == null || stateError == ERROR_VIDEO || stateError == ERROR_INIT) {
                            initDataView(liveDetail);
                        }
                    }
                    isFirst = false;
                    break;
                case LiveDetailsProtocol.FAIL:  //直播详情获取失败

                    // Later refresh failures leave the playing screen as it is.
                    if (isFirst) {
                        stateError = ERROR_INIT;
                        setInternetError();
                    }
                    break;
                case UPDATE:
                    // With no details reply yet, liveDetail is null and a new request is sent.
                    if (liveDetail != null && liveDetail.getState() >= LiveDetail.STATE_END) {
                        setBg();
                        liveEnd();
                    } else{
                        new LiveDetailsProtocol(Deeper.getInstance().mUser.getUserid(), cid, LiveDetailsProtocol.FLAG_WATCH, handler).execute();
                    }
                    break;
                case LiveDetailsProtocol.FINISH:  //延时刷新直播详情
                    // obtainMessage ties the message to this handler; the refresh fires 20000 ms
                    // after each FINISH.
                    Message message = obtainMessage();
                    message.what = UPDATE;
                    sendMessageDelayed(message, 20000);
                    break;
                case ReportProtocol.SUCCESS:  //举报成功
                    ToastUtils.showStringToast(context, getResources().getString(R.string.publish_report_success));
                    break;
                case ReportProtocol.FAIL:  //举报失败
                    ToastUtils.showStringToast(context, getResources().getString(R.string.publish_report_fail));
                    break;
                case QueryFilesProtocol.SUCCESS:  //回放图片获取成功
                    pb_loading_pic.setVisibility(View.GONE);
                    QueryFilesEntity queryFilesEntity = (QueryFilesEntity) msg.obj;
                    if (queryFilesEntity != null && queryFilesEntity.getList().size() > 0) {
                        // The total comes from getNum rather than the list size, and the counter
                        // starts at "1/" because the pager opens on its first page.
                        size = queryFilesEntity.getNum();
                        tv_num.setText("1/"+size);
                        pager_pic.setVisibility(View.VISIBLE);
                        pager_pic.setAdapter(new LivePicAdapter(getSupportFragmentManager(),queryFilesEntity.getList()));
                    }else{
                        ToastUtils.showStringToast(context, "暂无回放图片数据");
                    }
                    break;
                case QueryFilesProtocol.FAIL:  //回放图片获取失败
                    // ERROR_PIC makes the retry button query the pictures again instead of the
                    // details.
                    stateError = ERROR_PIC;
                    pb_loading_pic.setVisibility(View.GONE);
                    setInternetError();
                    break;
                case InteractionProtocol.FAIL:  //无网络
                    ToastUtils.showStringToast(context, getString(R.string.square_list_no_network));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_share:
                // Each tap flips the icon and the share row and then the flag.
                if (!showShare) {
                    iv_share.setImageResource(R.drawable.ic_share_on);
                    ll_share.setVisibility(View.VISIBLE);
                }else{
                    iv_share.setImageResource(R.drawable.ic_share_off);
                    ll_share.setVisibility(View.GONE);
                }
                showShare = !showShare;
                MyLog.d(TAG, "showShare"+showShare);
                break;
            case R.id.iv_friend:
                // Each share button stores its platform in shareType and then calls intoShare,
                // which reads it.
                shareType = SNSManager.SHARE_TYPE_WX_FRIENDS;
                intoShare();
                break;
            case R.id.iv_timeline:
                shareType = SNSManager.SHARE_TYPE_WX_TIMELINE;
                intoShare();
                break;
            case R.id.iv_qq:
                shareType = SNSManager.SHARE_TYPE_QQ;
                intoShare();
                break;
            case R.id.iv_sina:
                shareType = SNSManager.SHARE_TYPE_WB;
                intoShare();
                break;
            case R.id.iv_report:
                // The share row is closed before any other action starts.
                hindShare();
                reportDialog.show();
                break;
            case R.id.iv_like:
                hindShare();
                // The request is sent without checking isLike; the icon and stored flag change
                // only when the handler gets a LIKE success.
                new InteractionProtocol(userid + "", InteractionProtocol.CTYPE_PERSONAL, InteractionProtocol.LIKE, "" + cid, handler).execute();
                break;
            case R.id.iv_playPic:
                hindShare();
                // The end panel and the play-pictures button are hidden before the picture
                // request, so the pager or the error view takes their place.
                rl_end.setVisibility(View.GONE);
                iv_playPic.setVisibility(View.GONE);
                if (CommonUtils.hasNetWork(this)) {
                    pb_loading_pic.setVisibility(View.VISIBLE);
                    new QueryFilesProtocol(cid, handler).execute();
                }else{
                    stateError = ERROR_PIC;
                    setInternetError();
                }
                break;
            case R.id.tv_watch:
                if (CommonUtils.hasNetWork(this)) {
                    view_error.setVisibility(View.GONE);
                    // Without a network the tap does nothing and the error view stays.
                    if (stateError == ERROR_PIC) {
                        pb_loading_pic.setVisibility(View.VISIBLE);
                        new QueryFilesProtocol(cid, handler).execute();
                    }else{
                        pb_loading_video.setVisibility(View.VISIBLE);
                        new LiveDetailsProtocol(userid, cid, LiveDetailsProtocol.FLAG_WATCH, handler).execute();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * 进入分享界面
     */
    private void intoShare(){
        hindShare();
        // shareWeb runs only when LiveShareUtil.intoShare returns true for the chosen platform,
        // passing cid, title and cover.
        if (LiveShareUtil.intoShare(context, shareType)) {
            LiveShareUtil.shareWeb(context, cid, LiveShareUtil.SHARE_PERSONAL, shareType, title, img);
        }

    }
    /**
     * 隐藏分享控件
     */
    private void hindShare() {
        // Does nothing when the row is already hidden, so every action may call it.
        if (showShare) {
            iv_share.setImageResource(R.drawable.ic_share_off);
            ll_share.setVisibility(View.GONE);
            showShare = false;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享回调
        if (requestCode == 10103) {
            // Forwards the matching result to the Tencent SDK, which reports the share outcome
            // through the SNSManager listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, SNSManager.getInstance().qqShareListener);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the screen ends the stream, so the player's callbacks stop with it.
        videoView.stopPlayback();
        // A null token clears all pending callbacks and messages, so a queued 20-second UPDATE
        // cannot start a request after the screen closes.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }
}
