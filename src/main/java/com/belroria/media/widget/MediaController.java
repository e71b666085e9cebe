/*
 * Shows a progress bar for a half-hour window of 1800 seconds in a popup at the bottom of an
 * anchor view. It runs in live mode, built from a current timestamp, or in playback mode, built
 * from start and end timestamps and an offset. Callers set the click listeners and the player,
 * then call setAnchorView, which inflates the layout and wires those listeners, and then call
 * show. While the controller is shown and not being dragged, a handler message refreshes the bar
 * and time label each second from the player position plus startProgress. Releasing the thumb or
 * reaching the window end reports to seekHandler as SEEK_SUCCESS, BACK_SEEK or NEXT_VIDEO.
 */
package com.belroria.media.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.util.DeviceUtil;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;

import java.util.Date;

// 播放进度 滑动控件
public class MediaController extends FrameLayout {

    public Context mContext;
    private PopupWindow mWindow;
    private int mAnimStyle;
    private View mAnchor;
    private View mRoot;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private boolean mShowing;
    private boolean mDragging;
    private static final int sDefaultTimeout = 5000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private boolean mInstantSeeking = true;
    private AudioManager mAM;
    private MediaPlayerControl mPlayer;
    private static final String TAG = MediaController.class.getSimpleName();
    private boolean mFromXml = false; // 是否由 布局文件类创建
    private TextView tv_statTime;
    private TextView tv_endTime;
    /**
     * Message codes sent to seekHandler: SEEK_SUCCESS carries the chosen bar position in seconds
     * as msg.obj, BACK_SEEK carries a Bundle, and NEXT_VIDEO has no payload.
     */
    public static final int SEEK_SUCCESS = 100;
    public static final int BACK_SEEK = 200;
    public static final int NEXT_VIDEO = 300;
    private Handler seekHandler;
    private int seekEnd = 0; // seek bar 更新前的ProgressBar
    private ImageView cancel;
    private TextView tv_camera;
    private ImageView nextImage;
    private ImageView preImage;
    private String startTime;
    private String endTime;
    private OnClickListener onclick;
    private OnClickListener cameraOnclick;
    private OnClickListener nextOnclick;
    private OnClickListener preOnclick;
    /**
     * Returns the computed half-hour start timestamp in live mode, where current is set, and
     * otherwise the playback start passed to the constructor.
     */
    public String getFullStart() {
        return current != null  ? fullStart : start ;
    }
    private String fullStart;
    /**
     * Seconds from the window start at which the player's position zero sits; it is added to the
     * player position to place the thumb.
     */
    private int startProgress;
    private int endProgress;
    private String start;
    private String end;

    /**
     * Reads the four listener fields as they are at this moment, so setters called later take
     * effect only if this runs again. setAnchorView reaches it through initControllerView, and all
     * four views must have been found by then.
     */
    public void initAction() {
        cancel.setOnClickListener(onclick);
        preImage.setOnClickListener(preOnclick);
        nextImage.setOnClickListener(nextOnclick);
        tv_camera.setOnClickListener(cameraOnclick);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    setProgress();
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }
                    break;
            }
        }
    };

    private boolean isLive;
    /**
     * Seek bar maximum in seconds, so 1800 is a half hour; bar positions count seconds from the
     * window start.
     */
    private long progressMax = 1800L;

    // 此构造函数已不再使用
    public MediaController(Activity  videoPlayerActivity, long max, String start, String end, Handler seekHandler) {
        super(videoPlayerActivity);
        throw new RuntimeException("MediaController 这个构造函数 不再使用了");
    }

    // 直播使用
    public MediaController(Activity zbActivity,  String current, Handler seekHandler) {
        super(zbActivity);
        isLive = true;
        this.current = current;
        this.seekHandler = seekHandler;
        // The getHourAndMinute result is split on '-' into hour and minute, and the window is the
        // half hour holding that minute. Hour 14 with minute 45 gives 14:30 to 15:00 and a
        // fullStart made of the first eight characters of current followed by 143000; minute 10
        // gives 14:00 to 14:30.
        String[] timeStr = DateUtil.getHourAndMinute(current).split("-");
        if (Integer.parseInt(timeStr[1]) >= 30) {
            startTime = timeStr[0] + ":" + "30";
            // An hour above 22 ends at 00:00. Otherwise the hour is added as a number, so 08 gives
            // 9:00 with no leading zero, while 14 gives 15:00.
            if (Integer.parseInt(timeStr[0]) > 22) endTime = "00:00";
            else endTime = Integer.parseInt(timeStr[0]) + 1 + ":" + "00";
            fullStart = current.substring(0, 8) + timeStr[0] + "3000";
        } else {
            startTime = timeStr[0] + ":" + "00";
            endTime = timeStr[0] + ":" + "30";
            fullStart = current.substring(0, 8) + timeStr[0] + "0000";
        }
        // Seconds from the window start to now on the device clock: a window starting at 14:30:00
        // with the clock at 14:47:10 gives 1030, where the thumb begins.
        startProgress = (int) ((new Date().getTime() - DateUtil.getLongFromYMDHMS(fullStart)) / 1000);
        endProgress = 0;
        // mFromXml is false here and initController returns true, so the popup window is always
        // built.
        if (!mFromXml && initController(zbActivity))
            initFloatingWindow();
        MyLog.d(TAG, "startTime | endTime | startProgress = " + startTime + " " + endTime + " " + startProgress);
        MyLog.d(TAG, "current | fullStart = " + current + " " + fullStart);
    }

    public MediaController(Activity videoPlayerActivity, String start, String end, int startProgress, Handler seekHandler) {
        super(videoPlayerActivity);
        isLive = false;
        this.seekHandler = seekHandler;
        this.start = start;
        this.end = end;
        // Both labels use the getHourAndMinute text with '-' replaced by ':'. startProgress is
        // taken as given, with no window computation.
        startTime = DateUtil.getHourAndMinute(start).replace("-", ":");
        endTime = DateUtil.getHourAndMinute(end).replace("-", ":");
        this.startProgress = startProgress;
        endProgress = 0;
        if (!mFromXml && initController(videoPlayerActivity)){
            initFloatingWindow();
        }
        MyLog.d(TAG, "startTime | endTime | startProgress = " + startTime + " " + endTime + " " + startProgress);
    }

    /**
     * Keeps the context for inflation and system services and gets the audio manager that mutes
     * sound during drags. Returning true lets the constructors go on to build the popup.
     */
    private boolean initController(Context context) {
        mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    @Override
    public void onFinishInflate() {
        if (mRoot != null)
            initControllerView(mRoot);
    }

    /**
     * The popup is not focusable, so key input stays with the window beneath it; show() applies
     * the stored animation style when it opens.
     */
    private void initFloatingWindow() {
        mWindow = new PopupWindow(mContext);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mAnimStyle = android.R.style.Animation;
    }

    /**
     * Must run before show(), which opens nothing without an anchor. Because inflate is given this
     * as root, it attaches the layout here and returns this. mRoot is therefore the controller
     * itself, and it becomes the popup content at full width and wrapped height.
     */
    public void setAnchorView(View view) {
        mAnchor = view;
        if (!mFromXml) {
            removeAllViews();
            mRoot = makeControllerView();
            mWindow.setContentView(mRoot);
            mWindow.setWidth(LayoutParams.MATCH_PARENT);
            mWindow.setHeight(LayoutParams.WRAP_CONTENT);
        }
        initControllerView(mRoot);
    }

    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.mediacontroller_zb, this);
    }

    /**
     * The current-time label starts from current in live mode and from start otherwise. The seek
     * bar gets the 1800 maximum and the drag listener that drives the seeking below.
     */
    private void initControllerView(View v) {
        tv_camera = (TextView) v.findViewById(R.id.tv_camera);
        mCurrentTime = (TextView) v.findViewById(R.id.currenTime);
        tv_endTime = (TextView) v.findViewById(R.id.endTime);
        tv_statTime = (TextView) v.findViewById(R.id.startTime);
        cancel = (ImageView) v.findViewById(R.id.arr);
        nextImage = (ImageView) v.findViewById(R.id.nextImage);
        preImage = (ImageView) v.findViewById(R.id.preImage);
        if(current != null) {
            mCurrentTime.setText(DateUtil.getDateStrToNeed(current));
        }else {
            mCurrentTime.setText(DateUtil.getDateStrToNeed(start));
        }
        tv_statTime.setText(startTime);
        tv_endTime.setText(endTime);
        initAction();
        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            mProgress.setMax((int)progressMax);
            mProgress.setThumbOffset(0);
            mProgress.setOnSeekBarChangeListener(mSeekTrackListener);
        }
    }

    public ImageView getBackView() {
        return cancel;
    }

    public void setCancelOnclick(OnClickListener onclick) {
        this.onclick = onclick;
    }

    public void setPreOnclick(OnClickListener preOnclick) {
        this.preOnclick = preOnclick;
    }

    public void setNextOnclick(OnClickListener nextOnclick) {
        this.nextOnclick = nextOnclick;
    }

    public void setCameraOnclick(OnClickListener cameraOnclick) {
        this.cameraOnclick = cameraOnclick;
    }

    public SeekBar getSeekBar() {
        return mProgress;
    }
    public String getStartDateTime() {
        return start;
    }
    public String getEndDateTime() {
        return end;
    }
    public String getStart() {
        return startTime;
    }
    public String getEnd() {
        return endTime;
    }

    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(long pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    public void setInstantSeeking(boolean seekWhenDragging) {
        mInstantSeeking = seekWhenDragging;
    }

    /**
     * Opens only when an anchor is set and attached to a window, placing the popup at the bottom
     * of the screen aligned with the anchor's left edge. SHOW_PROGRESS is sent even when nothing
     * opens; if the controller is not showing, the loop stops after one refresh.
     */
    public void show() {
        MyLog.d(TAG ,"show");
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            if (mFromXml) {
                setVisibility(View.VISIBLE);
            } else {
                int[] location = new int[2];

                mAnchor.getLocationOnScreen(location);
                Rect anchorRect = new Rect(location[0], location[1],
                        location[0] + mAnchor.getWidth(), location[1]
                        + mAnchor.getHeight());

                mWindow.setAnimationStyle(mAnimStyle);
                mWindow.showAtLocation(mAnchor, Gravity.BOTTOM,
                        anchorRect.left, 0);
            }
            mShowing = true;
            if (mShownListener != null)
                mShownListener.onShown();
        }
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Stops the refresh loop before closing. dismiss can throw IllegalArgumentException when the
     * window is already gone; that is logged, and the controller is still marked hidden and the
     * hidden listener still told.
     */
    public void hide() {
        if (mAnchor == null)
            return;

        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                if (mFromXml)
                    setVisibility(View.GONE);
                else
                    mWindow.dismiss();
            } catch (IllegalArgumentException ex) {
                MyLog.printStackTrace(ex);
                MyLog.d("MediaController", "MediaController already removed");
            }
            mShowing = false;
            if (mHiddenListener != null)
                mHiddenListener.onHidden();
        }
    }

    public interface OnShownListener {
        void onShown();
    }

    private OnShownListener mShownListener;

    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    private OnHiddenListener mHiddenListener;

    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    private String current;

    /**
     * Returns 0 without a player or during a drag, so the thumb is not moved under the finger.
     * Otherwise the position is player milliseconds divided by 1000 plus startProgress: 65,400 ms
     * with startProgress 1030 gives 65 + 1030 = 1095. With no seek bar the position stays 0.
     */
    private long setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = 0;
        if (mProgress != null) {
            position = mPlayer.getCurrentPosition() / 1000 + startProgress;
            mProgress.setProgress((int) position);
        }
        // At 1799 seconds or more, pauses a playing player and sends NEXT_VIDEO once; the paused
        // position stays there, so later refreshes send nothing. seekHandler must be non-null here.
        if (position >= progressMax -1 && mPlayer.isPlaying()) {
            mDragging = false;
            mPlayer.pause();
            seekHandler.sendEmptyMessage(NEXT_VIDEO);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        String s = null;
        // The label shows the window start plus position seconds, using fullStart in live mode and
        // start otherwise: 14:30:00 plus 1095 s shows 14:48:15.
        if(fullStart != null){
            s = DateUtil.getSimpleString(new Date(DateUtil.getDateYMDHms(fullStart).getTime()+position*1000));
        }else
            s = DateUtil.getSimpleString(new Date(DateUtil.getDateYMDHms(start).getTime()+position*1000));
        if(mCurrentTime!=null)
            mCurrentTime.setText(DateUtil.getDateStrToNeed(s));
        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles only when the touch's y, measured in this view, is less than 80% of the display
        // height. Returns true, so every touch is consumed here.
        if (event.getY() < 0.8 * DeviceUtil.getDisplayHeight(Deeper.context))
            toggleMediaControlsVisiblity();
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        toggleMediaControlsVisiblity();
        return false;
    }

    private void toggleMediaControlsVisiblity() {
        if (mShowing) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // A press toggles on its key-down alone; its key-up would toggle back.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE)) {
            doPauseResume();
            show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;
        } else {
            show();
        }
        return super.dispatchKeyEvent(event);
    }

    private OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
            show();
        }
    };

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    private int SeekBar_progress_onStartTrackingTouch = 0;
    private int SeekBar_progress_onStopTrackingTouch = 0;
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mInstantSeeking)
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if(seekHandler != null  && bar.getProgress() < mPlayer.getCurrentPosition() /1000 + seekEnd && isLive)   {
                mPlayer.pause();
                Message msg = new Message();
                msg.what = SEEK_SUCCESS;
                msg.obj = bar.getProgress();
                seekHandler.sendMessage(msg);
            }else
            if(seekHandler != null && !isLive)       {
                mDragging = false;
                mPlayer.pause();
                seekEnd = bar.getProgress();
                Message msg = new Message();
                msg.what = BACK_SEEK;
                String s = DateUtil.getEndYMD_HMS(DateUtil.getVideoYMD_HMSTime(start), (bar.getProgress())*1000);
                String e = DateUtil.getVideoYMD_HMSTime(end);
                Bundle bundle = new Bundle();
                bundle.putString("start", s);
                bundle.putString("end", e);
                msg.setData(bundle);
                seekHandler.sendMessage(msg);
                //取消隐藏, 消息放到request后面
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }

        }
    };
    /**
     * This is the listener attached to the seek bar. It records the thumb position when a drag
     * starts and when it ends, and the live and playback seek methods decide by comparing the two.
     */
    private SeekBar.OnSeekBarChangeListener mSeekTrackListener = new SeekBar.OnSeekBarChangeListener() {
        // Stops the refresh loop so it does not move the thumb under the finger. Mutes the music
        // stream when instant seeking is on, until the finger is lifted.
        public void onStartTrackingTouch(SeekBar bar) {
            SeekBar_progress_onStartTrackingTouch = bar.getProgress();
            MyLog.d(TAG, "SeekBar_progress_onStartTrackingTouch = " + SeekBar_progress_onStartTrackingTouch);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mInstantSeeking)
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            MyLog.d(TAG, "onProgressChanged(): " + progress);
        }

        // Unmutes and clears mDragging before dispatching, so a refresh loop restarted by the seek
        // handling can move the thumb again. Without a seekHandler, the drag changes only the bar.
        public void onStopTrackingTouch(SeekBar bar) {
            SeekBar_progress_onStopTrackingTouch = bar.getProgress();
            MyLog.d(TAG, "SeekBar_progress_onStopTrackingTouch = " + SeekBar_progress_onStopTrackingTouch);
            if (mInstantSeeking)
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            if (seekHandler != null) {
                MyLog.d(TAG, bar.getProgress() + " " + mPlayer.getCurrentPosition() / 1000);
                if (isLive) SeekBar_track_live(bar);
                else SeekBar_track(bar);
            }
        }
    };

    /**
     * Live seeking only moves backward, and by at least three minutes. A forward drag, or one
     * under 180 s, snaps the thumb back and restarts the refresh. From 1030, a release at 900 (130
     * s back) or at 1030 itself is refused with a toast, while 800 (230 s back) pauses the player
     * and sends SEEK_SUCCESS with 800.
     */
    private void SeekBar_track_live(SeekBar bar) {
        if (SeekBar_progress_onStopTrackingTouch > SeekBar_progress_onStartTrackingTouch) {
            bar.setProgress(SeekBar_progress_onStartTrackingTouch);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        } else if (SeekBar_progress_onStartTrackingTouch - SeekBar_progress_onStopTrackingTouch < 60 * 3) {
            ToastUtils.showStringToast((Activity) mContext, "当前直播时间3分钟之内 无法回看");
            bar.setProgress(SeekBar_progress_onStartTrackingTouch);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        else {
            mPlayer.pause();
            Message msg = new Message();
            msg.what = SEEK_SUCCESS;
            msg.obj = bar.getProgress();
            seekHandler.sendMessage(msg);
        }
    }

    /**
     * Pauses the player and sends BACK_SEEK with the window start and end, the released position
     * in seconds, and a direction of 1 for forward or -1 otherwise; a release at the starting
     * position counts as -1. The refresh loop is not restarted here.
     */
    private void SeekBar_track(SeekBar bar) {
        int direction;
        if (SeekBar_progress_onStopTrackingTouch > SeekBar_progress_onStartTrackingTouch) {
            direction = 1;
        } else {
            direction = -1;
        }
        mPlayer.pause();
        Message msg = new Message();
        msg.what = BACK_SEEK;
        Bundle bundle = new Bundle();
        bundle.putString("start", start);
        bundle.putString("end", end);
        bundle.putInt("progress", bar.getProgress());
        bundle.putInt("direction", direction);

        msg.setData(bundle);
        seekHandler.sendMessage(msg);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mProgress != null)
            mProgress.setEnabled(enabled);
        super.setEnabled(enabled);
    }

}
