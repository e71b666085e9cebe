/*
 * A bottom-anchored report sheet with four reason options and a cancel entry, built as an inner
 * Dialog in the constructor. Choosing a reason stores its type and description, closes the sheet
 * and opens a confirmation AlertDialog. Confirming sends a ReportProtocol request with the stored
 * reason plus the ctype and cid given at construction, and passes the caller's Handler along.
 * show() and disMiss() act only on the inner dialog, never on this Dialog itself.
 */
package com.belroria.eliveandroid.square.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.protocol.ReportProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.ToastUtils;

public class ReportDialog extends Dialog implements View.OnClickListener{
    /**
     * Named ctype values that callers may pass to the constructor; this class only forwards ctype
     * unchanged.
     */
    public static final int CTYPE_PERSONAL = 5;
    public static final int CTYPE_OFFICIAL = 6;
    private int ctype;
    private String cid;
    /**
     * desc and type hold the last chosen reason. They are read when the confirmation is accepted,
     * not when the reason is tapped.
     */
    private String desc;
    private int type;

    private TextView tv_content1,tv_content2,tv_content3,tv_content4, tv_cancle;
    private Dialog dialog;
    private Context mContext;
    private Handler mHandler;

    public ReportDialog(Context context, int ctype, String cid, Handler mHandler) {
        super(context);
        this.mContext =context;
        this.ctype = ctype;
        this.cid = cid;
        this.mHandler = mHandler;
        // 获取Dialog布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.report_dialog, null);
        tv_content1 = (TextView)view.findViewById(R.id.tv_content1);
        tv_content2 = (TextView)view.findViewById(R.id.tv_content2);
        tv_content3 = (TextView)view.findViewById(R.id.tv_content3);
        tv_content4 = (TextView)view.findViewById(R.id.tv_content4);
        tv_cancle = (TextView)view.findViewById(R.id.tv_cancle);

        tv_content1.setOnClickListener(this);
        tv_content2.setOnClickListener(this);
        tv_content3.setOnClickListener(this);
        tv_content4.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        // 定义Dialog布局和参数
        dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // 设置Dialog宽度为屏幕宽度
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The sheet spans the full screen width at the bottom; its height is left to the layout.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

    }

    /**
     * Calling this while the sheet is already visible does nothing.
     */
    public void show() {
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    public void disMiss(){
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancle:
                disMiss();
                break;
            case R.id.tv_content1:
                // Each reason pairs a ReportProtocol constant with its localised description, and
                // both are sent with the request.
                type = ReportProtocol.VULGAR;
                desc = mContext.getString(R.string.publish_report_content1);
                showDialog();
                break;
            case R.id.tv_content2:
                type = ReportProtocol.RUMOR;
                desc = mContext.getString(R.string.publish_report_content2);
                showDialog();
                break;
            case R.id.tv_content3:
                type = ReportProtocol.POLITICAL;
                desc = mContext.getString(R.string.publish_report_content3);
                showDialog();
                break;
            case R.id.tv_content4:
                type = ReportProtocol.OTHER;
                desc = mContext.getString(R.string.publish_report_content4);
                showDialog();
                break;
            default:break;

        }
    }

    private void showDialog(){
        // The sheet is closed first so only the confirmation is on screen. Cancelling the
        // confirmation does not reopen the sheet.
        disMiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(mContext.getString(R.string.publish_report));
        builder.setMessage(mContext.getString(R.string.publish_report_message));
        // A null listener means the negative button just closes the confirmation without sending
        // anything.
        builder.setNegativeButton(mContext.getString(R.string.publish_report_no), null);
        builder.setPositiveButton(mContext.getString(R.string.publish_report_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a network, a toast is shown and nothing is sent. To retry, the dialog
                // has to be opened again and a reason chosen again.
                if (CommonUtils.hasNetWork(mContext)) {
                    new ReportProtocol(type, ctype, cid, desc, mHandler).execute();
                }else{
                    ToastUtils.showStringToast(mContext,mContext.getString(R.string.square_list_no_network));
                }
            }
        });
        builder.create().show();
    }
}
