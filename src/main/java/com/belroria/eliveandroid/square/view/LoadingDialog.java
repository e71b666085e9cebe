/*
 * A dialog whose only content is an indeterminate ProgressBar, styled by Translucent_NoTitle; the
 * caller shows and dismisses it.
 */
package com.belroria.eliveandroid.square.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.belroria.eliveandroid.R;

/**
 * A spinner over the screen while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        setContentView(new ProgressBar(context));
    }
}
