/*
 * Stand-in for the QQ open SDK (com.tencent.open.utils.ThreadManager): the main thread's handler.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadManager {

    private ThreadManager() {
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
