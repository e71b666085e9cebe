/*
 * Wraps View.postOnAnimation, an API 16 call that runs r on the next animation frame, in a class
 * marked for that API level so callers can keep it behind a version check.
 */
package com.belroria.eliveandroid.square.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r){
        view.postOnAnimation(r);
    }
}
