/*
 * Lets a user name a live broadcast, set a cover image and choose an optional share target before
 * going live. A cover comes from the camera or gallery through onActivityResult, where it is
 * shrunk and saved as a copy. The copy is uploaded in two steps: GetServerUrlProtocol fetches an
 * address, then UploadFilesProtocol sends the file and its result goes into cloudUrl. Starting
 * runs LiveReqProtocol and then PushRulProtocol, and the play address opens DirectSeedingActivity
 * either at once or, after sharing, from onResume. Every async step reports through the one
 * handler, and fields carry state from one step to the next.
 */
package com.belroria.eliveandroid.live.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Constant;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.live.ptotocol.LiveReqProtocol;
import com.belroria.eliveandroid.live.ptotocol.PushRulProtocol;
import com.belroria.eliveandroid.live.ptotocol.UploadFilesProtocol;
import com.belroria.eliveandroid.live.util.LiveShareUtil;
import com.belroria.eliveandroid.protocol.GetServerUrlProtocol;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.DialogUtils;
import com.belroria.eliveandroid.utils.FileUtils;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.utils.UserUtil;
import com.belroria.eliveandroid.view.ActionSheetDialog;
import com.belroria.eliveandroid.wxapi.SNSManager;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;

public class LiveTitleActivity extends BaseActivityMonitorService implements
		View.OnClickListener {
	private TextView et_title, tv_toast;
	private ImageView imageView;
	private RelativeLayout rl_cont;
	private Dialog dialog;
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView iv_wx, iv_sina, iv_qq, iv_timeline;
	private UserUtil userUtil;
	/**
	 * Request codes for startActivityForResult that onActivityResult matches again; they must
	 * differ from each other and from the QQ code checked there.
	 */
	public final static int TAKE_PHOTO = 3;
	public final static int PHOTO = 4;
	private File takePhotoFile; // 拍照文件
	private String TAG = LiveTitleActivity.class.getSimpleName();
	/**
	 * title is the value sent with the live request; playUrl stays null until PushRulProtocol
	 * succeeds, and once it is set, onResume opens the broadcast screen.
	 */
	private String title, playUrl;
	/**
	 * Cover address sent with the live request; null blocks starting, and each successful upload
	 * replaces it.
	 */
	private String cloudUrl;
	private String uploadFile = "";
	/**
	 * Selected SNSManager share type, or -1 when no share icon is selected.
	 */
	private int shareType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_title);
		et_title = (TextView) findViewById(R.id.et_title);
		imageView = (ImageView) findViewById(R.id.iv_pic);
		iv_wx = (ImageView) findViewById(R.id.iv_wx);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_timeline = (ImageView) findViewById(R.id.iv_timeline);
		iv_sina = (ImageView) findViewById(R.id.iv_sina);
		tv_toast = (TextView) findViewById(R.id.tv_cont);
		rl_cont = (RelativeLayout) findViewById(R.id.rl_cont);
		userUtil = Deeper.getInstance().mUser;
		// A screen rebuilt while the camera app was in front gets back the file it is writing.
		if (savedInstanceState != null)
			takePhotoFile = (File) savedInstanceState.getSerializable("takePhotoFile");
		findViewById(R.id.tv_setPic).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_set).setOnClickListener(this);
		iv_wx.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_timeline.setOnClickListener(this);
		iv_sina.setOnClickListener(this);

		// Sets dialog, textView and progressBar, which onActivityResult and the handler use later.
		DialogView();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.live_bg)
				.showImageForEmptyUri(R.drawable.live_bg)
				.showImageOnFail(R.drawable.live_bg).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Falls back to the head image when no cloud cover is saved; if both are null, the view
		// keeps its layout image and starting is refused.
		cloudUrl = userUtil.getCloudUrl();
		if (cloudUrl == null) {
			cloudUrl = userUtil.getHead();
		}
		if (cloudUrl != null)
			ImageLoader.getInstance().displayImage(cloudUrl, imageView, options);
	}

	/**
	 * On return from a share app, a non-null playUrl means the stream is ready, so the broadcast
	 * screen opens and this one closes; on the first resume playUrl is null and nothing happens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.d(TAG, "--onResume-----");
		if (playUrl != null) {
			Intent intent = new Intent(LiveTitleActivity.this,
					DirectSeedingActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", playUrl);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setPic:
			setHeader();
			break;
		case R.id.tv_set:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			title = et_title.getText().toString();
			// A title left empty is replaced by the nickname plus a fixed suffix.
			if (StringUtils.isEmpty(title)) {
				title = userUtil.getNick() + "的直播";
			}
			if (cloudUrl == null) {
				ToastUtils.showStringToast(this, "请设置封面");
				break;
			}
			// The dialog stays up until LiveReqProtocol.FAIL or a PushRulProtocol result reaches
			// the handler.
			progressDialog.setMessage("正在提交直播数据");
			progressDialog.show();
			new LiveReqProtocol(userUtil.getUserid(), title, cloudUrl, handler)
					.execute();
			break;
		case R.id.iv_close:
			finish();
			break;
		case R.id.iv_qq:
		case R.id.iv_wx:
		case R.id.iv_sina:
		case R.id.iv_timeline:
			setShareSwitch(v);
			break;
		default:
			break;
		}
	}

	/**
	 * The other three icons are deselected first and then the tapped one toggles, so at most one
	 * share choice is selected afterwards; a hint bubble is placed over the tapped icon.
	 */
	private void setShareSwitch(View view) {
		tv_toast.setVisibility(View.VISIBLE);
		int[] location = new int[2];
		String from = "";
		view.getLocationOnScreen(location);
		switch (view.getId()) {
		case R.id.iv_wx:
			shareType = SNSManager.SHARE_TYPE_WX_FRIENDS;
			from = "微信";
			iv_qq.setSelected(false);
			iv_sina.setSelected(false);
			iv_timeline.setSelected(false);
			tv_toast.setBackgroundResource(R.drawable.bg_share_popup_r);
			break;
		case R.id.iv_qq:
			shareType = SNSManager.SHARE_TYPE_QQ;
			from = "QQ";
			iv_sina.setSelected(false);
			iv_wx.setSelected(false);
			iv_timeline.setSelected(false);
			tv_toast.setBackgroundResource(R.drawable.bg_share_popup_l);
			break;
		case R.id.iv_sina:
			shareType = SNSManager.SHARE_TYPE_WB;
			from = "新浪微博";
			iv_qq.setSelected(false);
			iv_wx.setSelected(false);
			iv_timeline.setSelected(false);
			tv_toast.setBackgroundResource(R.drawable.bg_share_popup_l);
			break;
		case R.id.iv_timeline:
			shareType = SNSManager.SHARE_TYPE_WX_TIMELINE;
			from = "朋友圈";
			iv_qq.setSelected(false);
			iv_sina.setSelected(false);
			iv_wx.setSelected(false);
			tv_toast.setBackgroundResource(R.drawable.bg_share_popup_r);
			break;
		}
		view.setSelected(view.isSelected() ? false : true);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (view.isSelected()) {
			tv_toast.setText("点击“开始直播”后会跳转至" + from + "分享");
		} else {
			// Deselecting resets shareType to -1, so the handler skips sharing and opens the
			// broadcast screen directly.
			shareType = -1;
			tv_toast.setText(from + "关闭");
		}
		// WeChat icons anchor the bubble from the left at the icon's x; the others anchor it from
		// the right. For example, a screen 1080 wide with an icon at x 800 that is 100 wide gives
		// 1080 - 800 - 100 = 180, which lines up the bubble's right edge with the icon's.
		if (view.getId() == R.id.iv_wx || view.getId() == R.id.iv_timeline) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.leftMargin = location[0];
			layoutParams.rightMargin = 0;
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = Deeper.displayMetrics.widthPixels
					- location[0] - view.getWidth();
		}
		tv_toast.setLayoutParams(layoutParams);
	}

	/**
	 * Offers a non-cancelable sheet with two sources; both answers come back to onActivityResult
	 * as TAKE_PHOTO or PHOTO.
	 */
	private void setHeader() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("手机拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								if (FileUtils.isExternalStorageAvailable()) {
									// Kept in a field, and in the saved state, because
									// onActivityResult reads its path for TAKE_PHOTO.
									takePhotoFile = new File(
											Constant.PIC_IMAGE, System
													.currentTimeMillis()
													+ ".jpg");
									// Deleting and then recreating leaves an empty file at the
									// path, which the camera app is given as its output target.
									takePhotoFile.delete();
									if (!takePhotoFile.exists()) {
										try {
											takePhotoFile.createNewFile();
										} catch (IOException e) {
											MyLog.printStackTrace(e);
											ToastUtils
													.showStringToast(
															LiveTitleActivity.this,
															R.string.toast_photo_error);
										}
									}
									Intent takePicIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									takePicIntent
											.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(takePhotoFile));
									startActivityForResult(takePicIntent,
											TAKE_PHOTO);
								} else {
									ToastUtils.showStringToast(
											LiveTitleActivity.this,
											R.string.toast_photo_sd);
								}
								File savePath = new File(
										Constant.PIC_IMAGE);
								if (!savePath.exists()) {
									savePath.mkdirs();
								}
							}

						})
				.addSheetItem("选择相册图片",
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(
										Intent.ACTION_PICK);
								intent.setData(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, PHOTO);
							}
						}).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("takePhotoFile", takePhotoFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent picData) {
		super.onActivityResult(requestCode, resultCode, picData);
		// QQ分享回调
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, picData,
					SNSManager.getInstance().qqShareListener);
		} else {
			// A cancelled camera or picker leaves the preview and cloudUrl unchanged.
			if (resultCode != RESULT_CANCELED) {
				String filepath = null;
				switch (requestCode) {
				case TAKE_PHOTO:
					// The camera wrote into the file made in setHeader, so the result intent is
					// not read.
					filepath = takePhotoFile.getPath();
					break;
				case PHOTO:
					try {
						Uri imageUri = picData.getData();
						// Content URIs are resolved through the media DATA column, and URIs
						// containing the emulated storage path are treated as file URIs. Any
						// exception is logged and leaves filepath null, which skips the upload.
						if (!imageUri.toString().contains("storage/emulated")) {
							String[] proj = { MediaStore.Images.Media.DATA };
							@SuppressWarnings("deprecation")
							Cursor cursor = managedQuery(imageUri, proj, null,
									null, null);
							cursor.moveToFirst();
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							filepath = cursor.getString(column_index);
						} else {
							filepath = picData.getDataString();
							filepath = Uri.decode(filepath).substring(7);
						}
					} catch (Exception e) {
						MyLog.printStackTrace(e);
					}
					break;
				}

				if (!StringUtils.isEmpty(filepath)) {
					Bitmap bitmap = BitmapUtil.getSmallBitmap(filepath);
					// The copy is named after the source file without its extension, so
					// "/x/pic/1700.jpg" gives "1700".
					String imageId = filepath.substring(
							filepath.lastIndexOf('/') + 1,
							filepath.lastIndexOf('.'));
					// The preview changes at once, but cloudUrl only changes when the upload
					// succeeds, so starting before then sends the previous cover.
					uploadFile = BitmapUtil.savePhotoToSDCard(bitmap,
							Constant.TEMFFILE, imageId);
					imageView.setImageBitmap(bitmap);
					dialog.show();
					textView.setText("正在上传封面，请稍后...");
					// First upload step; the address comes back as MSG_REQUEST_SUCCESS in the
					// handler.
					new GetServerUrlProtocol(handler).execute();
				}
			}
		}
	}

	// 上传进度显示
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			textView.setText("上传：" + count + "%");
		}
	};
	/**
	 * Last upload percentage from CONTINUED, read by runnableUi.
	 */
	private int count;
	/**
	 * Created on the main thread during construction, so every protocol result is handled there.
	 * Each message either starts the next request or ends the flow with a toast or a screen
	 * change.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetServerUrlProtocol.MSG_REQUEST_SUCCESS: { // 获取服务器地址成功
				String url = (String) msg.obj;
				MyLog.d(TAG, "url=" + url);
				// Uploads the copy saved in onActivityResult, as a cover, to the address just
				// received.
				new UploadFilesProtocol(url, UploadFilesProtocol.TYPE_COVER,
						new File(uploadFile), handler).execute();
				break;
			}
			case UploadFilesProtocol.SUCCESS: { // 上传成功
				dialog.dismiss();
				cloudUrl = (String) msg.obj;
				// Saved on the user object, so onCreate shows this cover next time.
				userUtil.setCloudUrl(cloudUrl);
				ToastUtils.showStringToast(LiveTitleActivity.this, "封面上传成功");
				break;
			}
			case UploadFilesProtocol.FAIL: { // 上传失败
				dialog.dismiss();
				ToastUtils.showStringToast(LiveTitleActivity.this, "封面上传失败");
				break;
			}
			case UploadFilesProtocol.CONTINUED: { // 上传进度
				// arg1 holds the percentage; it updates the text through runnableUi, the dialog's
				// bar and the window progress.
				count = msg.arg1;
				handler.post(runnableUi);
				progressBar.setProgress(count);
				setProgress(count);
				break;
			}
			case LiveReqProtocol.SUCCESS: { // 直播信息提交成功
				// Live info was accepted; the same dialog now waits for a stream to be assigned
				// for the session id.
				progressDialog.setMessage("正在分配直播流，请稍后...");
				String sid = Deeper.getInstance().mUser.getSid();
				new PushRulProtocol(sid, handler).execute();
				break;
			}
			case LiveReqProtocol.FAIL: { // 直播信息提交失败
				progressDialog.dismiss();
				ToastUtils.showStringToast(LiveTitleActivity.this, "直播信息上传失败");
				break;
			}
			case PushRulProtocol.SUCCESS: { // 直播流分配成功
				progressDialog.dismiss();
				MyLog.d(TAG, "shareType=" + shareType);
				playUrl = (String) msg.obj;
				// With a share target, the share screen opens and onResume starts the broadcast
				// when the user returns; if intoShare returns false, shareWeb is skipped.
				if (shareType >= 0) {
					if (!LiveShareUtil.intoShare(LiveTitleActivity.this,
							shareType))
						return;
					LiveShareUtil.shareWeb(LiveTitleActivity.this, Deeper
							.getInstance().mUser.getCid(), LiveShareUtil.SHARE_PERSONAL, shareType,
							title, null);
				} else {
					// Without a share target, the broadcast screen opens directly.
					Intent intent = new Intent(LiveTitleActivity.this,
							DirectSeedingActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", playUrl);
					startActivity(intent);
					finish();
				}
				break;
			}
			case PushRulProtocol.FAIL: { // 直播流分配失败
				progressDialog.dismiss();
				ToastUtils.showStringToast(LiveTitleActivity.this, "直播流分配失败");
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * The dialog ignores back presses and outside touches, so it only closes from the upload
	 * result cases.
	 */
	private void DialogView() {
		View dialog_view = LayoutInflater.from(LiveTitleActivity.this).inflate(
				R.layout.dialog_waiting, null);
		dialog = DialogUtils.showDialog(LiveTitleActivity.this, dialog_view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		textView = (TextView) dialog_view.findViewById(R.id.tv_title);
		progressBar = (ProgressBar) dialog_view
				.findViewById(R.id.progress_horizontal);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages and posted runnables, so queued results no longer reach this
		// screen's views.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
