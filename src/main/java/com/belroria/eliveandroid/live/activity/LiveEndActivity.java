/*
 * Shows the end-of-broadcast summary, with two counts from the intent over a blurred background,
 * and lets the user close or start broadcasting again. Starting again requests a push URL with the
 * user's sid. The handler then dismisses the progress dialog and either opens
 * DirectSeedingActivity with that URL and finishes, or shows a failure toast.
 */
package com.belroria.eliveandroid.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.live.ptotocol.PushRulProtocol;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;

public class LiveEndActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private ImageView iv_close,iv_bg;
	private TextView tv_back;
	private TextView tv_live;
	private TextView tv_look;
	private TextView tv_pn;
	/**
	 * Bound to the main thread at construction; the progress dialog shown before each request is
	 * dismissed on either outcome.
	 */
	private Handler handler =new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PushRulProtocol.SUCCESS:
				progressDialog.dismiss();
				Intent intent  = new Intent(LiveEndActivity.this, DirectSeedingActivity.class);
				// msg.obj carries the push URL as a String, forwarded under "url".
				intent.putExtra("url", (String) msg.obj);
				startActivity(intent);
				finish();
				break;
			case PushRulProtocol.FAIL:
				progressDialog.dismiss();
				ToastUtils.showStringToast(LiveEndActivity.this, "直播流分配失败");
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_live_end);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_live = (TextView) findViewById(R.id.tv_live);
		tv_look = (TextView) findViewById(R.id.tv_look);
		tv_pn = (TextView) findViewById(R.id.tv_pn);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_close.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_live.setOnClickListener(this);
		// Both counts default to 0 when the extra is absent; each is wrapped in two big tags so it
		// renders enlarged, e.g. 12 becomes <big><big>12</big></big>.
		int pn =getIntent().getIntExtra("pn", 0);
		int vn =getIntent().getIntExtra("vn", 0);
		String vnStr ="<big><big>"+vn+"</big></big>";
		String pnStr ="<big><big>"+pn+"</big></big>";
		tv_look.setText(Html.fromHtml(vnStr));
		tv_pn.setText(Html.fromHtml(pnStr));
		String url =Deeper.getInstance().mUser.getCloudUrl();
		// The head image is used only when the cloud URL is null.
		if(url ==null){
			url =Deeper.getInstance().mUser.getHead();
		}
		BitmapUtil.setBlurBitmap(this, iv_bg, url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close icon and the back text both just finish.
		case R.id.iv_close:
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_live:
			String sid =Deeper.getInstance().mUser.getSid();
			MyLog.d("LiveEndActivity", "sid="+sid);
			progressDialog.setMessage("正在分配直播流，请稍后...");
			progressDialog.show();
			new PushRulProtocol(sid, handler ).execute();
			break;

		default:
			break;
		}
	}
}
