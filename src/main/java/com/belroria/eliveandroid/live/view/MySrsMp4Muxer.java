/*
 * Wraps the yasea MP4 muxer so that each recording event (start, pause, resume and finish) is
 * logged and shown as a short toast of the muxer's message. Each callback posts its work with
 * runOnUiThread, so the toast is created on the main thread whichever thread the muxer reports
 * from. Nothing goes beyond the screen and the log. The activity stays captured for as long as the
 * muxer exists.
 */
package com.belroria.eliveandroid.live.view;

import android.app.Activity;
import android.widget.Toast;

import com.belroria.eliveandroid.utils.MyLog;

import net.ossrs.yasea.SrsMp4Muxer;

public class MySrsMp4Muxer extends SrsMp4Muxer {

    public MySrsMp4Muxer(final Activity activity) {
        super(new SrsMp4Muxer.EventHandler() {
            @Override
            public void onRecordPause(final String msg) {
                // The message parameter is final so the posted Runnable can still read it after
                // the callback has returned.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d("DirectSeedingActivity MySrsMp4Muxer", "onRecordPause:"+msg);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRecordResume(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d("DirectSeedingActivity MySrsMp4Muxer", "onRecordResume:"+msg);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRecordStarted(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d("DirectSeedingActivity MySrsMp4Muxer", "onRecordStarted:"+msg);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRecordFinished(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d("DirectSeedingActivity MySrsMp4Muxer", "onRecordFinished:"+msg);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }


}
