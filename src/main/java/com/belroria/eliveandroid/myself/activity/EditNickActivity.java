/*
 * Edits the nickname of the user entity passed in the "entity" extra and sends the change to the
 * server. The "type" extra picks the field and defaults to 1; only type 1, the nickname, is
 * handled. setData fills the box, and save compares the text with the original, writes it into the
 * entity and sends it with request type 2. When the handler gets success with arg1 2, the new nick
 * goes back under result code 1 and the screen closes.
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

public class EditNickActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title, tv_save;
	private EditText edit_content;
	
	private String old_nick, old_qq, old_wx;  //原始昵称
	/**
	 * Also picks the branch in setData and onClick. Any value other than 1 leaves the title unset
	 * and makes save do nothing.
	 */
	private int type; //1为昵称修改
	private UserInfoEntity userEntity = null;

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ProfileProtocol.SUCCESS:
				Intent intent = new Intent(EditNickActivity.this, ProfileActivity.class);
				switch (msg.arg1) {
				case 2:
					intent.putExtra("nick", userEntity.nick);
					setResult(1,intent);
					break;
				default:
					break;
				}
				finish();
				break;
			case ProfileProtocol.FAIL:
				ToastUtils.showStringToast(EditNickActivity.this, "修改失败");
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_editnick);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		edit_content = (EditText) findViewById(R.id.edit_content);
		tv_title = (TextView) findViewById(R.id.tv_titletop_text);
		userEntity = (UserInfoEntity) getIntent().getSerializableExtra("entity");
		type = getIntent().getIntExtra("type", 1);
		
		setData(type);
		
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
			switch (type) {
			case 1:
				String nick = edit_content.getText().toString();
				// An unchanged nick only shows a message. The comparison is exact, so added spaces
				// count as a change.
				if (!nick.equals(old_nick)) {
					if (userEntity != null) {
						// The entity is changed before the request because the protocol sends the
						// entity itself, not the typed text.
						userEntity.nick = nick;
						getHttpData(2); // 昵称修改
					}
				}else{
					ToastUtils.showStringToast(EditNickActivity.this, "没有修改昵称");
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	private void setData(int type){
		switch (type) {
		case 1:
			tv_title.setText("昵称");
			if (userEntity != null) {
				old_nick = userEntity.nick;
			}
			edit_content.setText(old_nick);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing without an entity. Without a network it shows a message and sends no request.
	 */
	private void getHttpData(int type){
		if (userEntity != null) {
			if (CommonUtils.hasNetWork(this)) {
				ProfileProtocol protocol = new ProfileProtocol(""+Deeper.getInstance().mUser.getUserid(), type, userEntity, mHandler);
				protocol.execute();
			}else{
				ToastUtils.showStringToast(EditNickActivity.this, "请检查您的网络接连状态");
			}
		}
	}
}
