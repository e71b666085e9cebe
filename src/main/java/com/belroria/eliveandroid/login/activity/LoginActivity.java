/*
 * On start, a user already marked logged in through Deeper's shared user goes straight to
 * MainActivity, and this screen closes without ever setting a layout. Otherwise the login button
 * checks the trimmed mobile and password, shows the progress dialog and starts LoginProtocol with
 * mHandler. Every reply first hides that dialog, then either moves on to the main screen or shows
 * why it was refused. The register button opens RegisterActivity and leaves this screen below it.
 */
package com.belroria.eliveandroid.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.MainActivity;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.login.protocol.LoginProtocol;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;

/**
 * The app's start: a logged-in user goes on to the main screen; anyone else logs in here with a
 * mobile number and a password, or goes on to register.
 */
public class LoginActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private EditText et_mobile;
	private EditText et_pwd;

	/** LoginProtocol calls handleMessage directly: 200 logged in, 201 refused (obj = msg). */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every outcome, so the dialog shown before the request never stays up.
			hideDialog();
			if (msg.what == 200) {
				toMain();
			} else if (msg.obj != null && StringUtils.isValid((String) msg.obj)) {
				// Reached when the reply is not 200 and carries a message that passes
				// StringUtils.isValid; obj must then be a String, as the cast requires.
				ToastUtils.showStringToast(LoginActivity.this, (String) msg.obj);
			} else {
				// No usable message came back, so the generic request_fail text is shown instead.
				ToastUtils.showStringToast(LoginActivity.this, R.string.request_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView, so the edit fields stay null; no click can arrive, since
		// no buttons were bound.
		if (Deeper.getInstance().mUser.isLogin()) {
			toMain();
			return;
		}
		setContentView(R.layout.activity_login);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			String mobile = et_mobile.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			if (StringUtils.isEmpty(mobile)) {
				ToastUtils.showStringToast(this, R.string.login_no_mobile);
				return;
			}
			if (StringUtils.isEmpty(pwd)) {
				ToastUtils.showStringToast(this, R.string.login_no_pwd);
				return;
			}
			showDialog();
			new LoginProtocol(mobile, pwd, mHandler).execute();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	private void toMain() {
		startActivity(new Intent(this, MainActivity.class));
		// finish removes login from the back stack, so back from the main screen does not return
		// here.
		finish();
	}
}
