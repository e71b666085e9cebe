/*
 * A bottom-anchored comment box for a dynamic item. builder() inflates the layout into a separate
 * inner Dialog, and show() and disMiss() act on that inner dialog. The send button posts the text
 * through ChatProtocol and hands the caller's Handler to it. The outer Dialog this class extends
 * is never shown by this code. Call builder() before show(), because until then the inner dialog
 * is null and show() does nothing.
 */
package com.belroria.eliveandroid.square.view;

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

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.protocol.ChatProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;

public class DynamicChatDialog extends Dialog implements View.OnClickListener{
    private Dialog dialog;
    private Context context;
    private TextView square_chat_cancel, square_chat_send;
    private EditText square_chat_edit;
    private DynamicEntity dynamicEntity;
    private Handler mHandler;
    /**
     * Reply target sent with the comment. It stays "0" unless setTid was called after the last
     * disMiss().
     */
    private String tid;

    public DynamicChatDialog(Context context, DynamicEntity dynamicEntity,  Handler handler) {
        super(context);
        this.context =context;
        this.dynamicEntity = dynamicEntity;
        this.mHandler = handler;
        tid = "0";
    }

    /**
     * Call this after any dismissal and before the send tap, because disMiss() resets tid to "0".
     */
    public void setTid(String tid){
        this.tid = tid;
    }

    public DynamicChatDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_chat, null);
        square_chat_cancel = (TextView)view.findViewById(R.id.square_chat_cancel);
        square_chat_send = (TextView)view.findViewById(R.id.square_chat_send);
        square_chat_edit = (EditText)view.findViewById(R.id.square_chat_edit);
        square_chat_cancel.setOnClickListener(this);
        square_chat_send.setOnClickListener(this);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // 设置Dialog宽度为屏幕宽度，高度为屏幕高度的三分之一
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Example: a display height of 1920 pixels gives a 640-pixel dialog; integer division
        // drops any remainder.
        int height = wm.getDefaultDisplay().getHeight();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height= height /3;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public void show() {
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    public void disMiss(){
        // The reset also runs on the send path, so a reply target never carries over to the next
        // opening.
        this.tid ="0";
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.square_chat_cancel:
                disMiss();
                break;
            case R.id.square_chat_send:
                String chat = square_chat_edit.getText().toString();
                // Whitespace-only input counts as empty: a toast is shown and the dialog stays
                // open with the text left as typed.
                if(StringUtils.isEmpty(chat.trim())){
                    ToastUtils.showStringToast(context,context.getString(R.string.square_chat_text));
                    break;
                }
                if(CommonUtils.hasNetWork(context)){
                    // The field is cleared only when a request is actually sent. On the no-network
                    // path the typed text stays for the next opening.
                    square_chat_edit.setText("");
                    // The untrimmed text is sent, and the cid is turned into a string by
                    // concatenation.
                    new ChatProtocol(Deeper.getInstance().mUser.getUserid(), tid, dynamicEntity.getCtype(), dynamicEntity.getCid() + "",
                            chat, mHandler).execute();
                    disMiss();
                }else{
                    disMiss();
                    ToastUtils.showStringToast(context,context.getString(R.string.square_list_no_network));
                }
                break;
        }
    }
}
