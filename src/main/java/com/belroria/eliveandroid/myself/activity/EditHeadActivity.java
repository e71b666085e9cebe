/*
 * Lets the user crop the picture named by the "path" extra and upload the crop as the user's head
 * image. Choosing the crop saves it to a file and then asks the server for an upload URL. The
 * handler starts the upload only when that URL arrives, so the file field must be set before the
 * URL request goes out. On success the new head is stored on the shared user and returned with
 * result code 7 under "path", and the screen closes.
 */
package com.belroria.eliveandroid.myself.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Constant;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.myself.procotol.PublishHeadProtocol;
import com.belroria.eliveandroid.protocol.GetServerUrlProtocol;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.clipimage.ClipImageLayout;

import java.io.File;

/**
 * 头像显示、编辑
 */
public class EditHeadActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private static final String TAG = EditHeadActivity.class.getSimpleName();
	private ClipImageLayout clipImageLayout;
	private TextView tv_cancle, tv_select;
	private String path;
	private String url;
	private File file;
	
	private String userid;
	private String filePath;

	/**
	 * Runs on the main thread and drives both network steps. The progress dialog shown in onClick
	 * is dismissed on every outcome except URL success, which keeps it up during the upload.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetServerUrlProtocol.MSG_REQUEST_FAIL: // 接口请求失败
				ToastUtils.showStringToast(EditHeadActivity.this,
						getString(R.string.square_get_url_fail));
				progressDialog.dismiss();
				break;
			case PublishHeadProtocol.SUCCESS:
				String result = (String) msg.obj;
				// The value returned by the server replaces the shared user's head before the
				// caller receives that same value.
				Deeper.getInstance().mUser.setHead(result);
				ToastUtils.showStringToast(EditHeadActivity.this,
						getString(R.string.square_upload_success));
				progressDialog.dismiss();
				Intent intent = new Intent(EditHeadActivity.this, ProfileActivity.class);
				intent.putExtra("path", result);
				setResult(7, intent);
				finish();
				break;
			case PublishHeadProtocol.FAIL:
				ToastUtils.showStringToast(EditHeadActivity.this,
						getString(R.string.square_upload_fail));
				progressDialog.dismiss();
				break;
			case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
				url = (String) msg.obj;
				MyLog.d(TAG, "url: " + url);
				PublishHeadProtocol protocol = new PublishHeadProtocol(userid, url,
						file, mHandler);
				protocol.execute();
				break;
			default:
				break;
			}
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edithead);
		// Concatenating with an empty string turns the numeric user id into the string the upload
		// protocol takes.
		userid = "" + Deeper.getInstance().mUser.getUserid();
		init();
	}

	private void init() {
		clipImageLayout = (ClipImageLayout) findViewById(R.id.clipimagelayout);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_select = (TextView) findViewById(R.id.tv_select);

		path = getIntent().getStringExtra("path");
		clipImageLayout.setSrc(path);
		tv_cancle.setOnClickListener(this);
		tv_select.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.tv_select:
			Bitmap bitmap = clipImageLayout.clip();
			// Keeps the text between the last '/' and the last '.', so "/sdcard/DCIM/a.jpg" gives
			// "a". The path needs an extension after its last '/' for these indexes to work.
			String fileName = path.substring(path.lastIndexOf('/')+1,path.lastIndexOf('.'));
			filePath = BitmapUtil.savePhotoToSDCard(bitmap,Constant.HEAD,fileName);
			// A null result from saving ends the click silently, with no request and no message.
			if (filePath != null) {
				file = new File(filePath);
				if (CommonUtils.hasNetWork(EditHeadActivity.this)) {
					GetServerUrlProtocol protocol = new GetServerUrlProtocol(17, mHandler);
					protocol.execute();
					progressDialog.setMessage(getString(R.string.square_diglog_text));
					progressDialog.show();
				}else{
					ToastUtils.showStringToast(EditHeadActivity.this,
							getString(R.string.square_list_no_network));
				}
			}
			break;
		default:
			break;
		}
	}
}
