/*
 * Plays a live video stream described by the banner passed in the launching intent, shows its
 * thumbnail and title, and offers sharing. A Timer triggers a status request every five seconds,
 * and replies arrive on mHandler. mHandler starts the main stream when the reply is ON_LINE. On
 * INIT, if the user has pressed play, it cycles through the list fetched by DynamicProtocol.
 * Playback state is shared through isLive, isError, currentUrl and num. On rotation the video view
 * is torn down, rebuilt and restarted at currentUrl, and initView must run before initVideoView
 * because the listeners touch the views it looks up.
 */
package com.belroria.eliveandroid.live.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.belroria.eliveandroid.index.entity.BannerEntity;
import com.belroria.eliveandroid.live.ptotocol.ImageLiveStatusProtocol;
import com.belroria.eliveandroid.square.activity.SquareShareActivity;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.protocol.DynamicProtocol;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.media.widget.VideoViewWithProgress;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@SuppressLint({ "HandlerLeak", "FloatMath" })
public class ImageLiveActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private static final String TAG = ImageLiveActivity.class.getSimpleName();
	
	// Message code compared in mHandler; on it, while isLive is set, the next entry of topList is
	// played instead of the main stream.
	private static final int INIT = 0;
	
	// Page size passed to DynamicProtocol in onResume.
	private static final int limit = 15;

	private TextView tv_title, tv_error, tv_status, tv_share_num;

	private ImageView iv_back, video_play, video_img;

	private LinearLayout ll_share;

	private RelativeLayout rl_videoView;

	private VideoViewWithProgress mVideoView;

	private ProgressBar pb_loading;

	private Context mContext;

	// isLive is set only by the play button and gates the INIT branch of mHandler; isError is set
	// by the error listener, cleared on prepare, and makes a touch on the video retry.
	private boolean isLive = false, isError;

	private BannerEntity bannerEntity;

	private String videoPath = null, sharePath = null;

	private DisplayImageOptions detailOptions;

	// num is the round-robin index into topList used by the INIT branch.
	private int userid, num = 0;

	private Timer timer;

	private ImageLiveStatusProtocol protocol;

	private List<DynamicEntity> topList;
	
	// Last URL handed to initVideoView, replayed after a rotation rebuild.
	private String currentUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dslr_live);
		mContext = this;
		// Requires the launching intent to carry a BannerEntity under "data".
		bannerEntity = (BannerEntity) getIntent().getSerializableExtra("data");
		protocol = new ImageLiveStatusProtocol(mHandler);

		// html holds "videoPath|sharePath"
		String html = bannerEntity.getHtml();
		MyLog.d(TAG, " html = " + html);
		// html must contain at least one '|' so split yields two parts, e.g. "a|b" gives videoPath
		// a and sharePath b; the escape is needed because a bare | as a regex matches the empty
		// string and would split between every character.
		String[] split = html.split("\\|");
		videoPath = split[0];
		sharePath = split[1];

		MyLog.i(TAG, " shasePath = " + sharePath);
		mVideoView = new VideoViewWithProgress(this);

		// The loading drawable stands in while loading, for an empty URI and on failure; results
		// are cached in memory and on disk.
		detailOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build(); // 构建完成

		initView();
		userid = NumberUtil.parseInt(Deeper.getInstance().mUser.getUserid(), 0);
		// Created once here; each onResume schedules another task on it, and onDestroy cancels it.
		timer = new Timer();
	}

	// Rerun after each rotation, so it must look up fresh views after clearVideoView nulled them,
	// and mVideoView must already be a new instance because it is added to the container here.
	private void initView() {

		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		tv_share_num = (TextView) findViewById(R.id.tv_share_num);
		rl_videoView = (RelativeLayout) findViewById(R.id.rl_videoView);
		video_img = (ImageView) findViewById(R.id.video_img);
		video_play = (ImageView) findViewById(R.id.video_play);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_error = (TextView) findViewById(R.id.tv_error);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_status = (TextView) findViewById(R.id.tv_status);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		ll_share.setOnClickListener(this);
		rl_videoView.setOnClickListener(this);
		video_play.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		tv_title.setText(bannerEntity.getTitle());
		rl_videoView.addView(mVideoView);
		mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		ImageLoader.getInstance().displayImage(bannerEntity.getApic(), video_img, detailOptions);
	}

	// Records url as currentUrl, starts it, and registers the listeners that drive the overlays:
	// prepare hides thumbnail, spinner and error text, error shows the error text and sets
	// isError, and buffering info toggles the spinner.
	private void initVideoView(String url) {
		currentUrl = url;
		mVideoView.setVideoPath(url);
		mVideoView.start();
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				MyLog.d(TAG, "准备完成----------");
				video_img.setVisibility(View.GONE);
				pb_loading.setVisibility(View.GONE);
				tv_error.setVisibility(View.GONE);
				isError = false;

			}
		});

		// Returns false so the touch is not consumed; a retry always uses videoPath, not
		// currentUrl, and leaves currentUrl unchanged.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// touching after an error retries the live stream
				if (isError) {
					pb_loading.setVisibility(View.VISIBLE);
					tv_error.setVisibility(View.GONE);
					mVideoView.setVideoPath(videoPath);
					mVideoView.start();
				}

				return false;
			}

		});

		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				MyLog.d(TAG, "what = " + what + "," + "extra:" + extra);
				tv_error.setVisibility(View.VISIBLE);
				tv_error.setText(getResources().getString(R.string.square_video_errors));

				pb_loading.setVisibility(View.GONE);
				isError = true;
				return false;
			}
		});

		mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				MyLog.d(TAG, "onInfo" + " what:" + what + "," + "extra:" + extra);
				// 701: buffering start, 702: buffering end
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
					pb_loading.setVisibility(View.VISIBLE);
				}
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
					pb_loading.setVisibility(View.GONE);
				}

				return false;
			}
		});

		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				MyLog.d(TAG, "直播完成----");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// First status request after 5000 ms, then every 5000 ms on the timer's own thread.
		timer.schedule(new RequestTimerTask(), 5000, 5000);
		// Refreshes topList on every resume; mHandler keeps only a reply whose arg1 is 3.
		new DynamicProtocol(userid, 0, 3, 0, limit, 2, mHandler).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 返回按钮
			finish();
			break;

		case R.id.video_play:
			// While playing, pause, clear isLive so INIT ticks stop switching streams, and show
			// thumbnail and play button; otherwise start the main stream with the spinner shown
			// until onPrepared hides it.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				isLive = false;
				video_img.setVisibility(View.VISIBLE);
				video_play.setVisibility(View.VISIBLE);
			} else {
				isLive = true;
				initVideoView(videoPath);
				video_play.setVisibility(View.GONE);
				pb_loading.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.ll_share:
			Intent shareIntent = new Intent(this, SquareShareActivity.class);
			shareIntent.putExtra("flag", "ImageLiveActivity");
			shareIntent.putExtra("sharePath", sharePath);
			shareIntent.putExtra("title", bannerEntity.getTitle());
			shareIntent.putExtra("thumb", bannerEntity.getApic());
			startActivity(shareIntent);
			break;

		}
	}
	
	// Same rebuild as portraitView, after setting the fullscreen flag.
	private void landscapeView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		clearVideoView();
		mVideoView = new VideoViewWithProgress(this);
		initView();
		initVideoView(currentUrl);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads orientation from the activity's current resources; any other orientation changes
		// nothing.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeView();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitView();
		}
		super.onConfigurationChanged(newConfig);
	}

	private void portraitView() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears fullscreen by masking the flag off the window attributes, then drops the
		// no-limits layout flag.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		clearVideoView();
		mVideoView = new VideoViewWithProgress(this);
		initView();
		initVideoView(currentUrl);
	}
	
	// Stops and detaches the current view, resets overlays to the idle look with thumbnail and
	// play button shown, then nulls the view fields so initView has to look them up again; when
	// mVideoView is already null nothing happens.
	private void clearVideoView() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			rl_videoView.removeView(mVideoView);
			if (video_img != null)
				video_img.setVisibility(View.VISIBLE);
			if (video_play != null)
				video_play.setVisibility(View.VISIBLE);
			if (pb_loading != null)
				pb_loading.setVisibility(View.GONE);
			if (tv_error != null)
				tv_error.setVisibility(View.GONE);
			tv_error = null;
			video_img = null;
			video_play = null;
			pb_loading = null;
			mVideoView = null;
			rl_videoView = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// In landscape, back forces portrait instead of leaving; a second back then closes the
		// activity.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Timer.cancel also discards every task scheduled by earlier resumes, so no further status
		// requests run.
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Periodically requests the live stream status.
	 */
	class RequestTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread; the protocol was constructed with mHandler, which receives
			// its results.
			if (protocol != null) {
				protocol.execute();
			}
		}

	}

	// As a field initializer it exists before onCreate passes it to the protocol, and the
	// no-argument Handler binds to the main thread constructing the activity, so it may update
	// views.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case INIT:
				if (isLive) {
					tv_status.setText(mContext.getResources().getString(R.string.zjy_index_cb));
					// With no list yet, or an empty one, an error message is shown and no stream
					// starts.
					if (topList == null || topList.size() == 0) {
						tv_error.setText(mContext.getResources().getString(R.string.toast_no_play));
						tv_error.setVisibility(View.VISIBLE);
						return;
					} else {
						// 创建多个URL引用videoView,实现循环播放
						// The list is fetched again on every resume and may have become shorter
						// than num, so num is taken modulo its size.
						initVideoView(topList.get(num % topList.size()).getSid());
						// With three entries, num 0, 1, 2 play entries 0, 1, 2; after entry 2 num
						// reaches 3 and wraps to 0.
						num++;
						if (num >= topList.size()) {
							num = 0;
						}
					}
				}
				break;

			case ImageLiveStatusProtocol.ON_LINE:
				// Each ON_LINE reply restarts the main stream through initVideoView, whether or
				// not isLive is set.
				initVideoView(videoPath);
				tv_status.setText(mContext.getResources().getString(R.string.zjy_index_zb));
				break;
			case DynamicProtocol.Dynamic_SUCCESS:
				if (msg.arg1 == 3) {
					topList = (List<DynamicEntity>) msg.obj;
				}
				break;

			}
		}
	};

}
