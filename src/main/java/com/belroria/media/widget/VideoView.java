/*
 * Wraps one ijk media player bound to this surface's holder. setVideoPath and resume both go
 * through openVideo, which drops any old player, builds a new one whose listeners forward to the
 * fields set by the public setters, and prepares it asynchronously. prepared gates every call made
 * on the player. startWhenPrepared records whether playback is wanted, so a start before
 * preparation, or a reopen by resume, begins once onPrepared fires. The surface callbacks only
 * attach and detach the display of the current player.
 */
package com.belroria.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a video path or stream on a surface through an ijk player. start() before the player is
 * prepared starts it once it is.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private String path;
	private IMediaPlayer player;
	/**
	 * True only between the current player's onPrepared and the next release; the getters, start
	 * and pause check it so nothing is asked of a player that is still preparing.
	 */
	private boolean prepared;
	/**
	 * Set by start and cleared by pause, stopPlayback, completion and error; release leaves it as
	 * it is, so it carries over into a reopen.
	 */
	private boolean startWhenPrepared;
	private IMediaPlayer.OnPreparedListener onPreparedListener;
	private IMediaPlayer.OnCompletionListener onCompletionListener;
	private IMediaPlayer.OnErrorListener onErrorListener;
	private IMediaPlayer.OnInfoListener onInfoListener;
	private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		this.path = path;
		openVideo();
	}

	private void openVideo() {
		release();
		if (path == null) {
			return;
		}
		player = new IjkMediaPlayer();
		// The wrappers read the listener fields when each callback fires, so a setter called after
		// setVideoPath still takes effect.
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
				// The caller's onPrepared runs before the deferred start, so it sees a player that
				// has not been started yet.
				if (startWhenPrepared) {
					start();
				}
			}
		});
		player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				startWhenPrepared = false;
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				startWhenPrepared = false;
				// With no listener set, the error is reported as not handled.
				return onErrorListener != null && onErrorListener.onError(mp, what, extra);
			}
		});
		player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
			}
		});
		player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(mp, percent);
				}
			}
		});
		player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
				if (onVideoSizeChangedListener != null) {
					onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
				}
			}
		});
		player.setDataSource(path);
		// The holder is passed even if its surface is not created yet; surfaceCreated passes it
		// again once the surface exists.
		player.setDisplay(getHolder());
		player.prepareAsync();
	}

	public void start() {
		if (player != null && prepared) {
			player.start();
		}
		// Set even when the player is not ready, so that onPrepared replays the start.
		startWhenPrepared = true;
	}

	public void pause() {
		if (player != null && prepared) {
			player.pause();
		}
		startWhenPrepared = false;
	}

	/**
	 * Opens the same path again, as after the surface came back.
	 */
	public void resume() {
		// A new player is built on path and prepared again. Nothing here seeks, so the position is
		// not carried over, and playback begins only if startWhenPrepared is still set.
		openVideo();
	}

	public void stopPlayback() {
		release();
		// Cleared after release so that a later setVideoPath or resume prepares without playing.
		startWhenPrepared = false;
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	public int getDuration() {
		// Callers get -1 here, and 0 from getCurrentPosition, before preparation or after release;
		// the player's long values are narrowed to int.
		return player != null && prepared ? (int) player.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return player != null && prepared ? (int) player.getCurrentPosition() : 0;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
		onVideoSizeChangedListener = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// The display is detached so the player holds no surface that is gone; the player
			// itself is not released here.
			player.setDisplay(null);
		}
	}
}
