/*
 * Edits the personal signature of the user entity passed in the "entity" extra. Save accepts at
 * most 30 characters and rejects unchanged text. It then writes the new text into the entity and
 * sends it through the profile request. On success the handler returns the new sign under result
 * code 2 and closes the screen; a failure only shows a message.
 */
package com.belroria.eliveandroid.myself.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.myself.procotol.ProfileProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.ToastUtils;

public class EditSignActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_save;
	private EditText edit_sign;
	
	private String old_sign;
	private UserInfoEntity userEntity = null;

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ProfileProtocol.SUCCESS:
				Intent intent = new Intent(EditSignActivity.this, ProfileActivity.class);
				// Reads the sign from the entity set in onClick, which holds the value just sent.
				intent.putExtra("sign", userEntity.sign);
				setResult(2,intent);
				finish();
				break;
			case ProfileProtocol.FAIL:
				ToastUtils.showStringToast(EditSignActivity.this, "修改失败");
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_editsign);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		edit_sign = (EditText) findViewById(R.id.edit_sign);
		userEntity = (UserInfoEntity) getIntent().getSerializableExtra("entity");
		if (userEntity != null) {
			old_sign = userEntity.sign;
		}
		// With no entity, old_sign stays null and the box starts empty. Save then finds no entity
		// and sends nothing.
		edit_sign.setText(old_sign);
		tv_save.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			String sign = edit_sign.getText().toString();
			// String.length counts UTF-16 units, so a 30-unit text passes and a 31-unit text shows
			// the limit message.
			if (sign.length() <= 30) {
				if (!sign.equals(old_sign)) {
					if (userEntity != null) {
						userEntity.sign = sign;
						if (CommonUtils.hasNetWork(this)) {
							// 3: 个性签名修改
							ProfileProtocol protocol = new ProfileProtocol(""+Deeper.getInstance().mUser.getUserid(), 3, userEntity, mHandler);
							protocol.execute();
						}else{
							ToastUtils.showStringToast(EditSignActivity.this, "请检查您的网络接连状态");
						}
					}
				}else{
					ToastUtils.showStringToast(EditSignActivity.this, "没有修改个性签名");
				}
			}else{
				ToastUtils.showStringToast(EditSignActivity.this, "最多输入30个字");
			}
			break;
		default:
			break;
		}
	}
}
