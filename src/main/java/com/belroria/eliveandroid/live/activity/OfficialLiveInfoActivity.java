/*
 * Shows one official live program: it reads a LiveProgramEntity from the intent, requests the
 * program's details, fills the header and a grid of the program's streams, and plays the selected
 * stream in a VideoView. Every protocol reports back through the single handler, whose message
 * codes drive the screen: details success leads to setDataView, then initInfoView, then
 * GetPlayerUrlProtocol, and INIT starts playback. When a stream completes, highlight clips fetched
 * in onResume play in rotation while a Timer asks for the player URL again every five seconds. The
 * next URL that arrives resumes the stream and cancels that polling. Like, follow, report and
 * share each use their own protocol, and like and follow state are also kept locally in
 * SharedPreferences and FriendsDao.
 */
package com.belroria.eliveandroid.live.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.index.activity.OfficialListActivity;
import com.belroria.eliveandroid.index.adapter.LiveInfoAdapter;
import com.belroria.eliveandroid.index.entity.LiveProgramDetailEntity;
import com.belroria.eliveandroid.index.entity.LiveProgramEntity;
import com.belroria.eliveandroid.index.protocol.GetPlayerUrlProtocol;
import com.belroria.eliveandroid.index.protocol.LiveProgramDetailsProtocol;
import com.belroria.eliveandroid.protocol.AttendProtocol;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.activity.SquareShareActivity;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.protocol.DynamicProtocol;
import com.belroria.eliveandroid.square.protocol.ReportProtocol;
import com.belroria.eliveandroid.square.view.ReportDialog;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.FastBlurUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.ActionSheetDialog;
import com.belroria.media.widget.VideoView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Needs the intent extra "entity" holding a LiveProgramEntity, because onCreate reads its cid
 * straight away.
 */
public class OfficialLiveInfoActivity extends BaseActivityMonitorService implements View.OnClickListener {

    /**
     * Handler code for a resolved player URL; msg.obj carries the URL string, or null, in which
     * case nothing is played.
     */
    private static final int INIT = 0;
    private LiveProgramEntity programEntity;
    /**
     * Program id taken from the entity; it is sent with the SCAN interaction, the details request,
     * the report dialog and the share extra "id".
     */
    private int cid;
    private DisplayImageOptions options;
    /**
     * Numeric user id, falling back to 0 when NumberUtil cannot parse it; only the highlight-clip
     * request in onResume uses it.
     */
    private int userid;

    /*ui*/
    private TextView tv_title;
    private TextView tv_look;
    private TextView tv_fans;
    private TextView tv_like;
    private TextView tv_name;
    private ImageView iv_logo;
    private ImageView iv_attend;
    private ImageView iv_share;
    private GridView gridView;
    private LiveInfoAdapter liveInfoAdapter;
    /**
     * Grid cell size handed to LiveInfoAdapter: half the screen width minus 20dp, by 100dp. On a
     * 1080px screen at density 3 this gives 540 - 60 = 480px wide and 300px high.
     */
    private int width;
    private int height;
    private VideoView videoView;
    /**
     * Last URL delivered with INIT; onError restarts playback from this same value.
     */
    private String player_url;
    private GetPlayerUrlProtocol getPlayerUrlProtocol;
    private ImageView iv_pic;
    private TextView tv_live_status;
    private TextView tv_error;
    private String TAG = "OfficialLiveInfoActivity";
    private ProgressBar pb_loading_video;
    /**
     * Highlight clips played after a stream completes; null until the first DynamicProtocol result
     * with arg1 3, and replaced on each later one.
     */
    private List<DynamicEntity> topList;
    private List<LiveProgramDetailEntity.ListBean> listBeen;
    /**
     * Currently selected stream of the program; it stays null until the details arrive and a
     * stream is picked.
     */
    private LiveProgramDetailEntity.ListBean bean;
    private RelativeLayout rl_tip;
    private RelativeLayout rl_video;
    private ImageView iv_like;
    private TextView tv_report;
    /**
     * Id of the selected stream, used both in the like request and in the SharedPreferences like
     * key.
     */
    private int id;
    private SharedPreferences sharedPreferences;
    private ReportDialog reportDialog;
    private LinearLayout ll_nothing;
    private TextView tv;
    private TextView tv_watch;
    /**
     * True until a stream completes; the first completion starts polling and clears it, and the
     * next INIT after that sets it back.
     */
    private boolean isLive=true;
    /**
     * Counts completions that started polling; while it is above zero, INIT cancels the timer and
     * FAIL no longer shows the empty view.
     */
    private int num=0;
    private Timer timer;
    /**
     * Which tip state is shown; tv_watch reloads the details for ERROR_NETWORK and opens the
     * official list for anything else.
     */
    private int sateError;
    private LiveProgramDetailEntity programDetailEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_info);
        context=this;
        // Created up front so onDestroy has a timer to cancel; onCompletion replaces it with a
        // fresh one each time polling starts.
        timer = new Timer();
        programEntity = (LiveProgramEntity)getIntent().getSerializableExtra("entity");
        cid = programEntity.getCid();
        sharedPreferences = getSharedPreferences("elive", Context.MODE_PRIVATE);
        // Parsed once here, so the id used by onResume stays fixed for this activity.
        userid = NumberUtil.parseInt(Deeper.getInstance().mUser.getUserid(), 0);
        initView();
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        tv_watch.setOnClickListener(this);
        // Both requests are sent only with a network connection; without one the screen enters the
        // network-error tip, and tv_watch can retry the details request from there.
        if(CommonUtils.hasNetWork(this)){
            String userid = ""+Deeper.getInstance().mUser.getUserid();
            // Reports a SCAN interaction for this program; its result arrives as
            // InteractionProtocol.SUCCESS, and the handler acts only on LIKE, so nothing else
            // follows.
            new InteractionProtocol(userid,InteractionProtocol.CTYPE_OFFICIAL,InteractionProtocol.SCAN,""+cid,handler).execute();
            new LiveProgramDetailsProtocol(userid,cid,handler).execute();
        }else{
            setInternetError();
        }
    }


    /*初始化view*/
    private void initView() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_look = (TextView)findViewById(R.id.tv_look);
        tv_fans = (TextView)findViewById(R.id.tv_fans);
        tv_like = (TextView)findViewById(R.id.tv_like);
        tv_name = (TextView)findViewById(R.id.tv_name);
        iv_logo = (ImageView)findViewById(R.id.iv_logo);
        iv_attend = (ImageView)findViewById(R.id.iv_attend);
        iv_share = (ImageView)findViewById(R.id.iv_share);
        gridView = (GridView)findViewById(R.id.gridView);
        tv_error = (TextView)findViewById(R.id.tv_error);
        videoView = (VideoView) findViewById(R.id.videoView);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_live_status = (TextView) findViewById(R.id.tv_live_status);
        pb_loading_video = (ProgressBar) findViewById(R.id.pb_loading_video);
        rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_report = (TextView) findViewById(R.id.tv_report);
        ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
        tv = (TextView) findViewById(R.id.tv);
        tv_watch = (TextView) findViewById(R.id.tv_watch);
        // Loading text shown in the tip area until the details arrive or an error state replaces
        // it.
        tv.setText("拼命加载中...");
        tv_watch.setText("重新加载");
        tv_report.setOnClickListener(this);
        iv_attend.setOnClickListener(this);
        tv_watch.setOnClickListener(this);
        // The dialog sends its report with this handler, so the outcome comes back as
        // ReportProtocol.SUCCESS or FAIL and is shown as a toast.
        reportDialog = new ReportDialog(this,ReportDialog.CTYPE_OFFICIAL,""+cid,handler);
        width=Deeper.displayMetrics.widthPixels/2-DensityUtil.dip2px(this, 20);
        height = DensityUtil.dip2px(this, 100);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)gridView.getLayoutParams();
        // Fixes the grid to two rows of cells plus a 10dp gap; at density 3 this is 2 * 300 + 30 =
        // 630px.
        layoutParams.height=height*2+DensityUtil.dip2px(this, 10);
        gridView.setLayoutParams(layoutParams);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listBeen is set in setDataView at the same time as the adapter, so a clicked
                // position indexes the same list the grid shows.
                bean = listBeen.get(position);
                liveInfoAdapter.selectView(position);
                initInfoView();
            }
        });
        /*高斯模糊背景*/
        Bitmap blurBitmap = FastBlurUtil.toBlur(
                BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.myself_header_bg), 8);
        // The blurred header image, blur radius 8, serves as a cover over the video until
        // onPrepared hides it.
        iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_pic.setImageBitmap(blurBitmap);
    }


    /**
     * Fills the screen once the details have arrived in programDetailEntity; it picks the first
     * stream, or shows the program-state tip when there are none.
     */
    private void setDataView() {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_elogo)
                .showImageOnFail(R.drawable.icon_elogo)
                .cacheInMemory(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        tv_name.setText(programDetailEntity.getName());
        ImageLoader.getInstance().displayImage(programDetailEntity.getHead(), iv_logo, options);
        iv_attend.setVisibility(View.VISIBLE);
        // An atten value of "0" means not followed; the local friend record is removed as well,
        // because the follow button later reads FriendsDao rather than this field.
        if(programDetailEntity.getAtten().equals("0")){
            iv_attend.setImageResource(R.drawable.icon_foucs);
            FriendsDao.delete(""+programDetailEntity.getUid());
        }else{
            iv_attend.setImageResource(R.drawable.icon_already_foucs);
        }
        tv_fans.setText(programDetailEntity.getFans()+"位订阅者");
        // The adapter and listBeen share the same list, which the grid click listener relies on.
        liveInfoAdapter = new LiveInfoAdapter(this,width,height,programDetailEntity.getList());
        gridView.setAdapter(liveInfoAdapter);
        listBeen = programDetailEntity.getList();
        // With a non-empty list the first stream is selected and loaded; a null or empty list
        // falls through to the tip.
        if(listBeen!=null&&listBeen.size()>0){
            bean =listBeen.get(0);
            liveInfoAdapter.selectView(0);
            initInfoView();
        }else {
            // Shows the program-state tip when the program has no streams.
            setTypeView();
        }
        tv_report.setVisibility(View.VISIBLE);
    }

    /**
     * 节目列表为空时，按赛事状态显示提示
     */
    private void setTypeView() {
        pb_loading_video.setVisibility(View.GONE);
        tv_title.setText(programEntity.getTitle());
        iv_like.setVisibility(View.INVISIBLE);
        rl_tip.setVisibility(View.VISIBLE);
        // Only the three known states change the tip text; any other state keeps whatever text tv
        // already shows.
        switch (programEntity.getState()){
            case LiveProgramEntity.STATE_NOTSTAR:
                tv.setText("赛事直播还未开始！");
                tv_watch.setText("查看其它赛事精彩片段");
                break;
            case LiveProgramEntity.STATE_LIVE:
                tv.setText("没有相关赛事");
                tv_watch.setText("查看其它赛事精彩片段");
                break;
            case LiveProgramEntity.STATE_END:
                tv.setText("赛事直播已经结束了！");
                tv_watch.setText("查看其它赛事精彩片段");
                break;
        }
        tv_watch.setVisibility(View.VISIBLE);
        iv_share.setVisibility(View.GONE);
        // Marks this as the no-content state, so tv_watch opens the official list instead of
        // retrying.
        sateError = ERROR_NOTHING;
    }

    /**
     * 没网的时候的设置
     */
    private void setInternetError() {
        // Selecting ERROR_NETWORK makes the tv_watch click send the details request again.
        sateError = ERROR_NETWORK;
        tv.setText("亲，网络不好数据加载失败");
        tv_watch.setText("重新加载");
        tv_watch.setVisibility(View.VISIBLE);
        iv_attend.setVisibility(View.GONE);
        iv_like.setVisibility(View.GONE);
        tv_report.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the selected stream's title and counts, stops any current playback, and requests the
     * stream's player URL.
     */
    private void initInfoView() {
        tv_title.setText(bean.getRemark());
        tv_like.setText(""+bean.getPn());
        tv_look.setText(bean.getVn()+"人正在观看");
        // Stops the current stream before a new URL is requested, so two streams are never playing
        // at once.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.resume();
        }
        iv_pic.setVisibility(View.VISIBLE);
        pb_loading_video.setVisibility(View.VISIBLE);
        ll_nothing.setVisibility(View.GONE);
        // A sid that already starts with "http" is rejected with a toast; any other sid is
        // resolved through GetPlayerUrlProtocol, whose result arrives as INIT or FAIL.
        if(!bean.getSid().startsWith("http")){
            getPlayerUrlProtocol = new GetPlayerUrlProtocol(bean.getSid(), handler);
            getPlayerUrlProtocol.execute();
        }else{
            ToastUtils.showLongToast(this,"播放地址无效");
        }
        id = bean.getId();
        // Like state is kept per user and stream under the key userid + id + "is_like"; user "12"
        // and stream 34 give "1234is_like".
        bean.setLike(sharedPreferences.getBoolean(Deeper.getInstance().mUser.getUserid() +id+"is_like",  false));
        iv_like.setVisibility(View.VISIBLE);
        if(bean.isLike()){
            iv_like.setImageResource(R.drawable.icon_like_select);
            tv_like.setTextColor(getResources().getColor(R.color.red));
        }else{
            iv_like.setImageResource(R.drawable.icon_heart);
            tv_like.setTextColor(getResources().getColor(R.color.gray_80));
        }
    }

    /*在线直播时的播放*/
    private void initAction_VideoView() {
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Hides the blurred cover, the tip and the spinner once the first frame is ready.
                iv_pic.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                ll_nothing.setVisibility(View.GONE);
                pb_loading_video.setVisibility(View.GONE);
                MyLog.d(TAG, "onPrepared");
            }
        });
        videoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                MyLog.d(TAG, "onVideoSizeChanged width:" + width + ",height:" + height + ",current_camera:sar_num=" + sar_num + ";sar_den=" + sar_den);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                MyLog.d(TAG, "onError what:" + what + ",extra:" + extra);
                // On a player error the same player_url is loaded and started again, with the
                // spinner showing while it reloads.
                pb_loading_video.setVisibility(View.VISIBLE);
                videoView.setVideoPath(player_url);
                videoView.start();
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MyLog.d(TAG, "onTouch isError:");
                return false;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                /*这个是直播结束*/
                MyLog.d(TAG, "直播完成");
                // Only the first completion after a stream starts polling: RequestTimerTask
                // re-runs the URL request every 5 seconds, and INIT stops it again.
                if(isLive){
                    timer = new Timer();
                    timer.schedule(new RequestTimerTask(), 5 * 1000, 5 * 1000);//每隔五秒获取直播状态
                    isLive = false;
                    num++;
                }
                if (topList != null && topList.size() > 0) {
                    /*轮播精彩片段，到最后一个从头开始*/
                    // The list is fetched again on every resume and may have become shorter than
                    // index, so index is taken modulo its size.
                    String sid = topList.get(index % topList.size()).getSid();
                    videoView.setVideoPath(sid);
                    tv_live_status.setText(getResources().getString(R.string.zjy_index_cb));
                    MyLog.i(TAG, "sid =  " + sid);
                    videoView.start();
                    // The listeners are registered again for the new source, so this completion
                    // handler also runs for each clip and chains to the next one.
                    initAction_VideoView();
                    index++;
                    // Wraps index back to 0 once every clip has been played.
                    if (index % topList.size() == 0) {
                        index = 0;
                    }
                } else {
                    /*没有播放地址*/
                    tv_error.setVisibility(View.VISIBLE);
                }
            }
        });
        videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                MyLog.d(TAG, "onBufferingUpdate percent:" + percent);
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                MyLog.d(TAG, "onInfo what:" + what + ",extra:" + extra);
                // An info code of -10000 is the one case here that warns the user; every other
                // code is only logged.
                if (what == -10000) {
                    ToastUtils.showLongToast(context, "直播地址无效");
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests highlight clips again on every resume, up to limit (15); results with arg1 3
        // replace topList.
        new DynamicProtocol(userid,0,3,0,limit,2,handler).execute();
    }

    private static final int limit = 15;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_report:
                reportDialog.show();
                break;
            case R.id.iv_share:
                // No program is chosen until the details arrive (none without network), so there
                // is nothing to share yet.
                if (bean == null)
                    break;
                Intent intent = new Intent(this, SquareShareActivity.class);
                intent.putExtra("thumb", bean.getApic());
                /**分享标题取当前节目的 bean.getRemark()*/
                intent.putExtra("title", bean.getRemark());
                // The share id is the program's cid, not the selected stream's id, while the
                // thumbnail and title come from the selected stream.
                intent.putExtra("id",cid);
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            case R.id.iv_like:
                // Sends the like for the selected stream; the count, the icon and the stored flag
                // change only when InteractionProtocol.SUCCESS arrives with arg1 LIKE.
                new InteractionProtocol(Deeper.getInstance().mUser.getUserid(),InteractionProtocol.CTYPE_OFFICIAL,InteractionProtocol.LIKE,""+id,handler).execute();
                break;
            case R.id.iv_attend:
                // Follow state is read from the local FriendsDao, which setDataView and
                // AttendProtocol.SUCCESS keep in step with the server.
                final boolean isForcus = FriendsDao.isFocus(""+programDetailEntity.getUid());//是否关注了
                if(!isForcus){
                    new ActionSheetDialog(OfficialLiveInfoActivity.this).builder()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem(getResources().getString(R.string.focus), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Each dialog has a single action; the server result
                                            // comes back as AttendProtocol.SUCCESS.
                                            new AttendProtocol(Deeper.getInstance().mUser.getUserid(), ""+programDetailEntity.getUid(),AttendProtocol.ADD,handler).execute();
                                        }
                                    }).show();
                }else{
                    new ActionSheetDialog(OfficialLiveInfoActivity.this).builder()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem(getResources().getString(R.string.focu_cancel), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            new AttendProtocol(Deeper.getInstance().mUser.getUserid(),""+programDetailEntity.getUid(),AttendProtocol.DELETE,handler).execute();
                                        }
                                    }).show();
                }
                break;
            case R.id.tv_watch:
                // In the network-error state the click hides the button and re-requests the
                // details; in every other state it opens the official live list.
                if(sateError==ERROR_NETWORK){
                    tv.setText("拼命加载中...");
                    tv_watch.setVisibility(View.GONE);
                    new LiveProgramDetailsProtocol(""+Deeper.getInstance().mUser.getUserid(),cid,handler).execute();
                }else{
                    Intent intent_sub = new Intent(this,OfficialListActivity.class);
                    intent_sub.putExtra("title",getResources().getString(R.string.hot_official_live));
                    startActivity(intent_sub);
                }
                break;
        }
    }

    /*当系统配置改变时调用*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //横竖屏切换是调用
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Android calls this only when the activity handles orientation changes itself;
            // landscape turns the video area full screen and portrait restores a 200dp-high video
            // area.
            landscapeView();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitView();
        }
        super.onConfigurationChanged(newConfig);
    }

    //横屏状态
    private void landscapeView() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //获得包含屏幕的区域
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The video area is made one pixel smaller than the screen in each direction.
        params.height = screenHeight - 1;
        params.width = screenWidth - 1;
        rl_video.setLayoutParams(params);
    }

    //竖屏状态
    private void portraitView() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The fullscreen flag is removed here and then applied to the window.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//清除FLAG
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.height = DensityUtil.dip2px(this, 200);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        rl_video.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            // Drops pending protocol results so they never reach views of a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if(reportDialog!=null){
            reportDialog.disMiss();
        }
        if(timer!=null){
            // Cancelling stops the polling thread; without it RequestTimerTask would keep
            // requesting URLs after the screen closes.
            timer.cancel();
            timer = null;
        }
    }

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_NOTHING = 2;

    /**
     * Single receiver for every protocol result; msg.what chooses the branch, and msg.obj or
     * msg.arg1 carry the payload.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case INIT:
                    //获取到播放地址
                    player_url = (String) msg.obj;
                    // A null URL leaves the player untouched; the timer handling below still runs.
                    if(player_url!=null){
                    /*设置播放地址之前重新初始化*/
                        initAction_VideoView();
                        tv_live_status.setText(getResources().getString(R.string.zjy_index_zb));
                        videoView.setVideoPath(player_url);
                        videoView.requestFocus();
                        videoView.start();
                    }
                    // A URL arriving after a completion ends the polling and re-arms it, so the
                    // next completion starts a fresh timer.
                    if(num>0){
                        timer.cancel();
                        isLive = true;
                    }
                    break;
                case AttendProtocol.SUCCESS:
                    //关注，或取消关注
                    int attend = (int) msg.obj;
                    // An attend value of 0 means the follow was removed; any other value means it
                    // was added, and a friend record is stored.
                    if(attend == 0){
                        //取消关注
                        iv_attend.setImageResource(R.drawable.icon_foucs);
                        FriendsDao.delete(""+programDetailEntity.getUid());
                    }else{
                        //关注
                        iv_attend.setImageResource(R.drawable.icon_already_foucs);
                        FriendsEntity friendsEntity = new FriendsEntity();
                        friendsEntity.userid=""+programDetailEntity.getUid();
                        friendsEntity.head = programDetailEntity.getHead();
                        // The stored attend value is parsed from the details' atten, falling back
                        // to 0 if it is not a number.
                        friendsEntity.attend = NumberUtil.parseInt(programDetailEntity.getAtten(), 0);
                        friendsEntity.nick=programDetailEntity.getName();
                        FriendsDao.addSquareFriends(friendsEntity);
                    }
                    break;
                case GetPlayerUrlProtocol.FAIL:
                    /**当直连接不正确，或者失败，没有网络*/
                    if(num==0){
                        pb_loading_video.setVisibility(View.GONE);
                        ll_nothing.setVisibility(View.VISIBLE);
                    }
                    break;
                case LiveProgramDetailsProtocol.SUCCESS:
                    /**表示的是点进详情页面数据请求成功的状态*/
                    rl_tip.setVisibility(View.GONE);
                    // The details are stored before setDataView runs, because setDataView and the
                    // follow code both read this field.
                    programDetailEntity = (LiveProgramDetailEntity) msg.obj;
                    setDataView();
                    break;
                case DynamicProtocol.Dynamic_SUCCESS:
                    /**这是轮播时精彩片段*/
                    int type = msg.arg1;
                    // Only results with arg1 3 are kept as highlight clips.
                    if(type == 3){
                        topList =(List<DynamicEntity>) msg.obj;
                    }
                    break;
                case ReportProtocol.SUCCESS:
                    ToastUtils.showStringToast(OfficialLiveInfoActivity.this,getResources().getString(R.string.publish_report_success));
                    break;
                case ReportProtocol.FAIL:
                    ToastUtils.showStringToast(OfficialLiveInfoActivity.this,getResources().getString(R.string.publish_report_fail));
                    break;
                case InteractionProtocol.SUCCESS:
                    // A successful like adds one to the shown count and to the bean, and persists
                    // the flag so initInfoView shows it as liked next time.
                    if(msg.arg1==InteractionProtocol.LIKE){
                        iv_like.setImageResource(R.drawable.icon_like_select);
                        tv_like.setTextColor(getResources().getColor(R.color.red));
                        tv_like.setText(""+(bean.getPn()+1));
                        bean.setLike(true);
                        bean.setPn(bean.getPn()+1);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(Deeper.getInstance().mUser.getUserid() +id+"is_like",  true);
                        editor.commit();
                    }
                    break;
            }
        }
    };
    /**
     * Position in topList of the next highlight clip to play.
     */
    private int index;
    private Context context;
    /**
     * Runs on the Timer's background thread and re-executes the last GetPlayerUrlProtocol; its
     * result reaches the handler as INIT or FAIL.
     */
    class RequestTimerTask extends TimerTask {
        @Override
        public void run() {
            if (getPlayerUrlProtocol != null) {
                getPlayerUrlProtocol.execute();
            }
        }
    }

}
