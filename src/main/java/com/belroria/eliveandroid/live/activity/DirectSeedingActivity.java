/*
 * Everything runs through one main-thread Handler: protocol replies and muxer events arrive as
 * messages, and the details poll and the picture timer are posted to it. Calls happen in a fixed
 * order: onCreate creates the camera and the muxers, the muxer's CONNECT starts recording, polling
 * and pictures, stopLive cancels them, and the muxer's STOP message is what leaves the screen.
 * onDestroy drops anything still queued and frees the camera.
 */
package com.belroria.eliveandroid.live.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Constant;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.live.entity.LiveDetail;
import com.belroria.eliveandroid.live.ptotocol.GetPushUrlProtocol;
import com.belroria.eliveandroid.live.ptotocol.LiveDetailsProtocol;
import com.belroria.eliveandroid.live.ptotocol.LiveStopProtocol;
import com.belroria.eliveandroid.live.ptotocol.UploadFilesProtocol;
import com.belroria.eliveandroid.live.view.MySrsFlvMuxer;
import com.belroria.eliveandroid.live.view.MySrsMp4Muxer;
import com.belroria.eliveandroid.protocol.GetServerUrlProtocol;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.utils.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Broadcasts a live: the camera's preview, published to the push address "url" through
 * MySrsFlvMuxer and recorded through MySrsMp4Muxer (without "url", GetPushUrlProtocol asks for
 * one for the user's sid). Once connected it shows the live's viewers and likes
 * (LiveDetailsProtocol with FLAG_DIRECT, again 20 s after each reply) and uploads a live picture
 * each minute under the live's cid, which viewers see as its playback pictures. Stop, or back,
 * reports the end (LiveStopProtocol), stops the muxers and opens LiveEndActivity with the counts.
 */
public class DirectSeedingActivity extends BaseActivityMonitorService implements
		View.OnClickListener, SurfaceHolder.Callback {
	private static final String TAG = DirectSeedingActivity.class.getSimpleName();
	// Next details request. The handler also gets the muxer's 1/2, the details' 200-202, the
	// push address's 300/301, getserver's -1/9000-9300 and the upload's 10000-10003.
	private static final int UPDATE = 20000;
	/**
	 * 20 * 1000 = 20,000 ms between one details reply and the next request.
	 */
	private static final long UPDATE_DELAY = 20 * 1000;
	/**
	 * 60,000 ms between camera pictures; the first one is taken at CONNECT.
	 */
	private static final long PICTURE_DELAY = 60 * 1000;

	private TextView tv_state, tv_look, tv_pn;
	private Camera camera;
	private MySrsFlvMuxer flvMuxer;
	private MySrsMp4Muxer mp4Muxer;
	private UserUtil userUtil;
	/**
	 * The latest picture written; the upload that starts after the server address arrives sends
	 * whatever this holds at that moment.
	 */
	private File pictureFile;
	/**
	 * The last counts from a details reply, handed to LiveEndActivity; both stay 0 if no reply
	 * came before the end.
	 */
	private int vn, pn;
	/**
	 * Set once by stopLive; a second stop then does nothing, and a late details reply cannot
	 * schedule another request.
	 */
	private boolean stopped;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetPushUrlProtocol.SUCCESS:
				// Publishing starts only once a push address is known, either here or directly in
				// onCreate.
				flvMuxer.start((String) msg.obj);
				break;
			case GetPushUrlProtocol.FAIL:
				ToastUtils.showStringToast(DirectSeedingActivity.this, "直播流分配失败");
				// Without a push address there is nothing to publish, so the screen closes after
				// the toast.
				finish();
				break;
			case MySrsFlvMuxer.CONNECT:
				tv_state.setText(R.string.golive_on_air);
				// The recording file is named by the live's cid, so cid 42 gives 42.mp4 in the
				// temporary folder; it starts only after the publish connection is up.
				mp4Muxer.record(new File(Constant.TEMFFILE, userUtil.getCid() + ".mp4"));
				// post runs the picture task right away, and the task then reschedules itself
				// every PICTURE_DELAY.
				post(picture);
				sendEmptyMessage(UPDATE);
				break;
			case MySrsFlvMuxer.STOP: {
				// This is the only path that closes the screen after a stop; stopLive itself does
				// not finish.
				Intent intent = new Intent(DirectSeedingActivity.this, LiveEndActivity.class);
				intent.putExtra("pn", pn);
				intent.putExtra("vn", vn);
				startActivity(intent);
				finish();
				break;
			}
			case UPDATE:
				new LiveDetailsProtocol(userUtil.getUserid(), userUtil.getCid(),
						LiveDetailsProtocol.FLAG_DIRECT, handler).execute();
				break;
			case LiveDetailsProtocol.SUCCESS: {
				LiveDetail detail = (LiveDetail) msg.obj;
				vn = detail.getVn();
				pn = detail.getPn();
				tv_look.setText(getString(R.string.golive_look, vn));
				tv_pn.setText(getString(R.string.golive_pn, pn));
				break;
			}
			case LiveDetailsProtocol.FINISH:
				// A reply can arrive after stopLive removed the queued UPDATE; without this check
				// the poll would start again.
				if (!stopped) {
					sendEmptyMessageDelayed(UPDATE, UPDATE_DELAY);
				}
				break;
			case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
				// Every capture asks GetServerUrlProtocol for an address first, and the upload
				// follows its reply.
				new UploadFilesProtocol((String) msg.obj, UploadFilesProtocol.TYPE_LIVE,
						userUtil.getCid(), pictureFile, handler).execute();
				break;
			default:
				break;
			}
		}
	};

	private Runnable picture = new Runnable() {
		@Override
		public void run() {
			// Camera.open gives null on a device without a back camera; no picture is taken then,
			// but the task keeps rescheduling.
			if (camera != null) {
				camera.takePicture(null, null, pictureCallback);
			}
			handler.postDelayed(this, PICTURE_DELAY);
		}
	};

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// takePicture stops the preview, so it is restarted first to keep the on-screen image
			// running.
			camera.startPreview();
			// Named by the current time in milliseconds, so pictures do not overwrite each other.
			pictureFile = new File(Constant.TEMFFILE, System.currentTimeMillis() + ".jpg");
			try {
				// Creates the temporary folder on first use; when writing fails the error is only
				// logged and that picture is not uploaded.
				pictureFile.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(pictureFile);
				out.write(data);
				out.close();
				new GetServerUrlProtocol(handler).execute();
			} catch (IOException e) {
				MyLog.printStackTrace(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_seeding);
		userUtil = Deeper.getInstance().mUser;
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_look = (TextView) findViewById(R.id.tv_look);
		tv_pn = (TextView) findViewById(R.id.tv_pn);
		findViewById(R.id.tv_stop).setOnClickListener(this);
		((SurfaceView) findViewById(R.id.sv_camera)).getHolder().addCallback(this);
		// Opened before the surface exists, and surfaceCreated attaches the preview once it is
		// ready; every later use checks for null.
		camera = Camera.open();
		flvMuxer = new MySrsFlvMuxer(this, handler);
		mp4Muxer = new MySrsMp4Muxer(this);
		String url = getIntent().getStringExtra("url");
		MyLog.d(TAG, "url=" + url);
		// An empty or missing url extra means the push address has to be requested for the user's
		// sid.
		if (StringUtils.isEmpty(url)) {
			new GetPushUrlProtocol(userUtil.getSid(), handler).execute();
		} else {
			flvMuxer.start(url);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			// Turns the camera image 90 degrees for the portrait layout.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			MyLog.printStackTrace(e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The preview stops with the surface; the camera stays open until onDestroy.
			camera.stopPreview();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_stop) {
			stopLive();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly: it runs the same stop as the button, and the
		// screen closes on the muxer's STOP.
		stopLive();
	}

	private void stopLive() {
		// Stop and back can both be pressed; without this the end would be reported twice.
		if (stopped) {
			return;
		}
		stopped = true;
		// The timers are cancelled before the muxers stop, so no picture or details request starts
		// on an ended live.
		handler.removeCallbacks(picture);
		handler.removeMessages(UPDATE);
		// Given no handler, so its result is not waited for.
		new LiveStopProtocol().execute();
		mp4Muxer.stop();
		flvMuxer.stop();
	}

	@Override
	protected void onDestroy() {
		// Null removes every pending message and runnable, including the picture task and a queued
		// UPDATE when stopLive never ran.
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			camera.release();
		}
		super.onDestroy();
	}
}
