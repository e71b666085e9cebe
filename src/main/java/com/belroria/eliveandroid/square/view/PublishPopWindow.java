/*
 * A wrap-content popup with two publish choices, video and live. Taps on both go to the single
 * listener passed in, which must tell them apart by view id.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belroria.eliveandroid.R;

public class PublishPopWindow extends PopupWindow{

    public PublishPopWindow(Context context ,View.OnClickListener onClick){
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_publish, null);
        view.findViewById(R.id.tv_video).setOnClickListener(onClick);
        view.findViewById(R.id.tv_live).setOnClickListener(onClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is focusable so it receives input, and it is not informed of touches outside
        // its window.
        setFocusable(true);
        setOutsideTouchable(false);
        //设置透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

    }
}
