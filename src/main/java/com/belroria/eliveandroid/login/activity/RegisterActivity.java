/*
 * Runs phone registration as three server steps on one screen: request a verification code, check
 * the phone and code, then submit username, password and email. Each button builds a protocol
 * object and gives it a callback that forwards the result Message to mHandler. mHandler switches
 * on msg.what to change which panel is visible and to show toasts. The phone and code from step
 * two are kept in fields and reused by step three, so step three relies on a step-two tap having
 * set them. A countdown timer locks the send button after each code request that succeeds.
 */
package com.belroria.eliveandroid.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.MainActivity;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.login.protocol.RegisterStepFirstProtocol;
import com.belroria.eliveandroid.login.protocol.RegisterStepSecondProtocol;
import com.belroria.eliveandroid.login.protocol.RegisterStepThirdProtocol;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;

public class RegisterActivity extends BaseActivityMonitorService {

	public static final String TAG = RegisterActivity.class.getSimpleName();

	private MyCountTimer timeCount;
	private TextView tv_next;
	private TextView tv_send;
	private LinearLayout ll_step1;
	private LinearLayout ll_step3;
	private LinearLayout ll_step_last_fail;
	private LinearLayout ll_step_last_success;
	private EditText et_phone;
	private EditText et_yanzhengma;
	private EditText et_user;
	private EditText et_pwd;
	private EditText et_email;
	private TextView tv_over;
	private TextView tv_to_main;
	private TextView tv_register_again;
	private LinearLayout ll_background;
	private TextView tv_login;
	/**
	 * Set only by the step-two button; step three sends these stored values, not what the phone
	 * and code boxes hold at that moment.
	 */
	private String phone,telCode;

	/**
	 * Not used to queue messages here: the protocol callbacks call handleMessage directly, so each
	 * case runs on whichever thread invokes that callback.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RegisterStepFirstProtocol.REGISTER_STEP_FIRST_SUCCESS:// 验证码发送成功
				ToastUtils.showStringToast(RegisterActivity.this, "验证码发送成功");
				// The countdown starts only after the server confirms sending, so a failed request
				// leaves the send button free for a retry.
				timeCount.start();
				break;
			case RegisterStepFirstProtocol.REGISTER_STEP_FIRST_FAIL:// 验证码发送失败
				// obj must be a String; with obj "busy" the toast reads 验证码发送失败，busy, and with no
				// obj it ends in 请重试.
				ToastUtils.showStringToast(RegisterActivity.this, "验证码发送失败，"+(msg.obj != null ?(((String)msg.obj)+",") :"请重试"));
				break;
			case RegisterStepSecondProtocol.REGISTER_STEP_SECOND_SUCCESS:// 验证通过
				ll_step1.setVisibility(View.GONE);
				ll_step3.setVisibility(View.VISIBLE);
				break;
			case RegisterStepSecondProtocol.REGISTER_STEP_SECOND_FAIL:// 验证失败
				ToastUtils.showStringToast(RegisterActivity.this, "请求注册失败，"+(msg.obj != null ?(((String)msg.obj)+",") :"请重试"));
				break;
			case RegisterStepThirdProtocol.REGISTER_STEP_THIRD_FAIL:// 注册失败
				// Both step panels and the success panel are hidden, so only the failure panel and
				// its background remain.
				ll_step1.setVisibility(View.GONE);
				ll_step3.setVisibility(View.GONE);
				ll_step_last_success.setVisibility(View.GONE);
				ll_step_last_fail.setVisibility(View.VISIBLE);
				ll_background.setBackgroundResource(R.drawable.icon_register_fail);
				// Unlike the two earlier failures, 请重试 is always appended: obj "taken" gives
				// 请求注册失败，taken,请重试 and a null obj gives 请求注册失败，请重试.
				ToastUtils.showStringToast(RegisterActivity.this, "请求注册失败，"+(msg.obj != null ?(((String)msg.obj)+",") :"")+"请重试");
				break;
			case RegisterStepThirdProtocol.REGISTER_STEP_THIRD_SUCCESS:// 注册成功
				ll_step1.setVisibility(View.GONE);
				ll_step3.setVisibility(View.GONE);
				ll_step_last_fail.setVisibility(View.GONE);
				ll_step_last_success.setVisibility(View.VISIBLE);
				ll_background.setBackgroundResource(R.drawable.icon_register_success_bg);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_send = (TextView) findViewById(R.id.tv_send);
		ll_step1 = (LinearLayout) findViewById(R.id.step1);
		ll_step3 = (LinearLayout) findViewById(R.id.step3);
		ll_step_last_fail = (LinearLayout) findViewById(R.id.ll_step_last_fail);
		ll_step_last_success = (LinearLayout) findViewById(R.id.ll_step_last_success);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		et_user = (EditText) findViewById(R.id.et_user);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_email = (EditText) findViewById(R.id.et_email);
		tv_over = (TextView) findViewById(R.id.tv_over);
		tv_to_main  = (TextView) findViewById(R.id.tv_to_main);
		tv_register_again  = (TextView) findViewById(R.id.tv_register_again);
		ll_background  = (LinearLayout) findViewById(R.id.ll_background);
		tv_login  = (TextView) findViewById(R.id.tv_login);
		// The three-int constructor is chosen, so these two values are the idle and counting text
		// colours, and the end text comes from R.string.click_send_again.
		timeCount = new MyCountTimer(tv_send,0xFFF30008,0xFF969696);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the phone field, so requesting a code does not change what
				// step three will send.
				String phone = et_phone.getText().toString().trim();
				if (StringUtils.isEmpty(phone)){
					ToastUtils.showStringToast(RegisterActivity.this, "请输入号码！");
					return ;
				}
				new RegisterStepFirstProtocol(phone, new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						mHandler.handleMessage(msg);
						return false;
					}
				}).execute();

			}
		});

		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Both fields are stored before validation, so even a rejected tap overwrites what
			    // step three will use.
			    phone = et_phone.getText().toString().trim();
				telCode = et_yanzhengma.getText().toString().trim();
				if (!StringUtils.isValid(phone)){
					ToastUtils.showStringToast(RegisterActivity.this, "请输入注册号码！");
					return ;
				}
				if (!StringUtils.isValid(telCode)){
					ToastUtils.showStringToast(RegisterActivity.this, "请输入验证码！");
					return ;
				}
				new RegisterStepSecondProtocol(phone, telCode, new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						mHandler.handleMessage(msg);
						return false;
					}
				}).execute();
			}
		});

		tv_over.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = et_user.getText().toString().trim();
				String password = et_pwd.getText().toString().trim();
				String email = et_email.getText().toString().trim();
				if (!StringUtils.isValid(username)){
					ToastUtils.showStringToast(RegisterActivity.this, "请输入用户名！");
					return;
				}
				if (!StringUtils.isValid(password)){
					ToastUtils.showStringToast(RegisterActivity.this, "请输入密码！");
					return;
				}
				if (!StringUtils.isValid(email)){
					ToastUtils.showStringToast(RegisterActivity.this, "请输入邮箱！");
					return ;
				}
				new RegisterStepThirdProtocol(phone, telCode, username, password, email, new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						mHandler.handleMessage(msg);
						return false;
					}
				}).execute();
			}
		});

		tv_to_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity is started without finish(), so this activity stays on the back
				// stack.
				startActivity(new Intent(RegisterActivity.this,MainActivity.class));
			}
		});
		tv_register_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying goes back to the account form, not the phone step, and keeps the
				// earlier phone and code.
				ll_step1.setVisibility(View.GONE);
				ll_step3.setVisibility(View.VISIBLE);
				ll_step_last_success.setVisibility(View.GONE);
				ll_step_last_fail.setVisibility(View.GONE);
				// An alpha byte of 0x00 makes the colour fully transparent, which clears the
				// result image that the handler set.
				ll_background.setBackgroundColor(0x0000FFFF);
			}
		});
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each tick disables the button and shows the whole seconds left; when the count finishes, the
	 * button's text is reset from a string resource id and it is enabled again. A colour is
	 * applied only when it is non-zero, and it stays zero when a constructor without colours is
	 * used.
	 */
	public class MyCountTimer extends CountDownTimer {//复写CountDownTimer
		
		private TextView btn;
		private int endStrRid;
		/**
		 * With 1000 ms ticks the first tick lands a little under 121000, for example 120990 / 1000
		 * = 120, so the display starts at 120.
		 */
		public static final int TIME_COUNT = 121000;// 时间防止从119s开始显示
		private int normalColor;
		private int timingColor;
		
		
		/**
		 * Lets the caller choose the duration and tick length; both colours stay 0, so neither is
		 * ever applied.
		 */
		public MyCountTimer(long millisInFuture, long countDownInterval,
				TextView btn,int endStrRid) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}
		
		public MyCountTimer(TextView btn,int endStrRid) {
			super(TIME_COUNT, 1000);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}
		public MyCountTimer(TextView btn) {
			super(TIME_COUNT, 1000);
			this.btn = btn;
			this.endStrRid = R.string.click_send_again;
		}

		/**
		 * Chains to the one-argument form for the duration and end text, then records the two
		 * colours.
		 */
		public MyCountTimer(TextView tv_varify, int normalColor,
				int timingColor) {
			this(tv_varify);
			this.normalColor = normalColor;
			this.timingColor = timingColor;
		}

		@Override
		public void onFinish() {//计时完毕时触发
			if (normalColor != 0) {
				btn.setTextColor(normalColor);
			}
			btn.setText(endStrRid);
			btn.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			if (timingColor != 0) {
				btn.setTextColor(timingColor);
			}
			btn.setEnabled(false);
			// Integer division floors, so 5999 ms left shows 5秒.
			btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
