/*
 * Shows a comment-entry dialog anchored to the bottom of the screen and sends the typed text
 * through ChatProtocol, which reports back through the caller's Handler. Although the class
 * extends Dialog, it builds and displays a separate inner Dialog, so builder() must run before
 * show(); until then show() does nothing because the inner dialog is null. The reply target tid
 * defaults to "0" and is reset to "0" on every dismissal.
 */
package com.belroria.eliveandroid.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.myself.entity.PublishInfoEntity;
import com.belroria.eliveandroid.square.protocol.ChatProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;

public class ChatDialog extends Dialog implements View.OnClickListener{

	private TextView square_chat_cancel,square_chat_send;
	private EditText square_chat_edit;	
 	private Context context;
	/**
	 * The inner window that is actually shown; this object's own Dialog window is never displayed
	 * by show().
	 */
	private Dialog dialog;
	
	private PublishInfoEntity mSquareHot;	
	private Handler mHandler;
	
	private String tid;  //回复某评论的ID，默认为"0"；
	public ChatDialog(Context context,PublishInfoEntity mSquareHot,Handler mHandler) {
 		super(context);
		this.context = context;
		this.mSquareHot = mSquareHot;
		this.mHandler = mHandler;
		tid = "0";
 	}
	
	/**
	 * Applies only to the next send, because disMiss() puts tid back to "0"; call it again before
	 * reopening for another reply.
	 */
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public ChatDialog builder() {	
		View view = LayoutInflater.from(context).inflate(R.layout.layout_publish_chat, null);
		square_chat_cancel = (TextView) view.findViewById(R.id.square_chat_cancel);
		square_chat_send = (TextView) view.findViewById(R.id.square_chat_send);
		square_chat_edit = (EditText) view.findViewById(R.id.square_chat_edit);
		square_chat_cancel.setOnClickListener(this);
		square_chat_send.setOnClickListener(this);		
		dialog = new Dialog(context, R.style.Translucent_NoTitle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false); // 外面点击无效
 		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int height = wm.getDefaultDisplay().getHeight();
		// 设置聊天窗口在布局低部显示;
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
 		// Integer division of the display height, e.g. 1920 px gives a 640 px tall dialog spanning
 		// the full width.
 		lp.height = height/3;
 		dialogWindow.setAttributes(lp);		
		return this;
	}
	
	@Override
	public void show() {
		// Repeated show() calls are ignored while the dialog is already visible.
		if(dialog!=null&&!dialog.isShowing()){
		    dialog.show();
		}
	}
	public void disMiss(){	
		tid = "0";	
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.square_chat_cancel:
			 disMiss();
			break;
		 case R.id.square_chat_send:
			String chat = square_chat_edit.getText().toString();
 			// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
 			if(StringUtils.isEmpty(chat.trim())){
				ToastUtils.showStringToast(context, context.getString(R.string.square_chat_text));
			}else{
				// 先判断是否有网络；有网络则发送评论
				if(CommonUtils.hasNetWork(context)){
					// The text was already captured in chat, so clearing the box here does not
					// affect what is sent.
					square_chat_edit.setText("");
					String userid = ""+UserDao.getUser().userid;					
					ChatProtocol mChatProtocol = new ChatProtocol(userid,tid, mSquareHot.type, mSquareHot.id, chat, mHandler);
					mChatProtocol.execute();
					// The protocol already holds tid, so resetting it to "0" here does not change
					// this send.
					disMiss();
				}else{
					// Without a network the dialog closes and tid resets, but the typed text stays
					// in the edit box for the next opening.
					disMiss();
					ToastUtils.showStringToast(context,context.getString(R.string.square_list_no_network));
				}								
			}
 			break;
 		default:
			break;
		}
	}
}
