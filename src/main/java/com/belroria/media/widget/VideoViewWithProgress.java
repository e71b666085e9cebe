/*
 * Wraps a VideoView and a horizontal progress bar in one layout, and sets the bar's maximum to the
 * duration once the video is prepared. start() begins a one-second timer whose task posts to a
 * handler on the constructing thread, and each post copies the current position into the bar;
 * pause() and stopPlayback() stop the timer. On completion the bar is reset and playback restarts
 * before the caller's completion listener runs, so the video loops.
 */
package com.belroria.media.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoViewWithProgress extends RelativeLayout {

    private static final String TAG = "VideoViewProgress";

    private VideoView videoView;

    private ProgressBar progress_horizontal;
    private Handler handler;
    private Context context;

    private Timer timer;
    private TimerTask task;
    private Timer mTimer;
    private TimerTask mTimerTask;

    public VideoViewWithProgress(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public VideoViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public VideoViewWithProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_videoview, null);
        videoView = (VideoView) view.findViewById(R.id.viewVideo);

        // The bar's maximum comes from getDuration and its progress from getCurrentPosition, so
        // both share the player's units.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                progress_horizontal.setMax(videoView.getDuration());
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Stops the old timer before start() makes a new one and restarts playback; the
                // caller's listener is told afterwards.
                stopTimer();
                progress_horizontal.setProgress(0);
                start();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }

            }
        });


        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returns false when no caller listener is set, which reports the error as not
                // handled.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });

        if ( onInfoListener != null)
            videoView.setOnInfoListener(onInfoListener);

        // Tapping toggles play and pause on the video view directly, without starting or stopping
        // the progress timer.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });

        progress_horizontal = (ProgressBar) view.findViewById(R.id.progress_horizontal);
        // Built on the constructing thread, so the updates posted from the timer thread run on
        // that thread.
        handler = new Handler();


        addView(view);

    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void stopPlayback() {
        stopTimer();
        if (videoView != null)
            videoView.stopPlayback();
    }

    public void setVideoPath(String video_url) {
        videoView.setVideoPath(video_url);
    }

    public void start() {
        startTimer();
        videoView.start();
    }

    private void changeProgressView() {
		handler.post(runnable);
    }

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reads the position on the handler's thread; any exception is printed and the bar
			// keeps its last value.
			try {
				int position = videoView.getCurrentPosition();
				MyLog.d(TAG, position + "============================");
				progress_horizontal.setProgress(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


    private IMediaPlayer.OnErrorListener onErrorListener;

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void pause() {
        stopTimer();
        videoView.pause();
    }

    private IMediaPlayer.OnPreparedListener onPreparedListener;

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    private IMediaPlayer.OnInfoListener onInfoListener;

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
        // Passed straight to the video view, because the check in initView runs during
        // construction, before this setter can be called.
        videoView.setOnInfoListener(onInfoListener);
    }

    /**
     * Stops any running timer first, so only one runs at a time. A cancelled TimerTask cannot be
     * scheduled again and stopTimer nulls both, so each call makes a fresh timer and task. The
     * first update fires at once, then one follows every second.
     */
    private void startTimer() {
        stopTimer();
        if (timer == null)
            timer = new Timer();
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    changeProgressView();
                }
            };
        }
        timer.schedule(task, 0, 1000);
    }

    /**
     * Cancels the task and timer and removes any queued progress update, so none arrives after a
     * pause or stop. It does nothing when no timer is running.
     */
    private void stopTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
    }

    public VideoView getVideoView() {
        return videoView;
    }
}
