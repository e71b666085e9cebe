/*
 * Wraps the yasea FLV muxer with an RTMP event handler that reports publishing state to the screen
 * and to an optional Handler. Each reported event is moved to the UI thread with runOnUiThread,
 * logged, and shown as a short toast of the publisher's message. Only connect and stop are also
 * forwarded, as empty messages whose what is CONNECT or STOP. Video, audio and fps callbacks are
 * ignored. The second constructor skips all of this and uses the caller's handler.
 */
package com.belroria.eliveandroid.live.view;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.belroria.eliveandroid.utils.MyLog;

import net.ossrs.yasea.SrsFlvMuxer;
import net.ossrs.yasea.rtmp.RtmpPublisher;

public class MySrsFlvMuxer extends SrsFlvMuxer {
    /**
     * Message.what values sent to the handler. Disconnected sends nothing, so a receiver that only
     * watches for STOP is not told of a dropped link.
     */
    public static final int CONNECT   =  1;
    public static final int STOP      =  2;

    public MySrsFlvMuxer(final Activity context, final Handler handler) {
        super(new RtmpPublisher.EventHandler() {
            @Override
            public void onRtmpConnecting(final String msg) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d("DirectSeedingActivity MySrsFlvMuxer", "onRtmpConnecting:"+msg);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRtmpConnected(final String msg) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null handler is allowed; the log line and the toast still happen.
                        if(handler!=null){
                            handler.sendEmptyMessage(CONNECT);
                        }
                        MyLog.d("DirectSeedingActivity MySrsFlvMuxer", "onRtmpConnected:"+msg);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRtmpVideoStreaming(final String msg) {
            }

            @Override
            public void onRtmpAudioStreaming(final String msg) {
            }

            @Override
            public void onRtmpStopped(final String msg) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d("DirectSeedingActivity MySrsFlvMuxer", "onRtmpStopped:"+msg);
                        if(handler!=null){
                            handler.sendEmptyMessage(STOP);
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRtmpDisconnected(final String msg) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d("DirectSeedingActivity MySrsFlvMuxer", "onRtmpDisconnected:"+msg);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRtmpOutputFps(final double fps) {
            }
        });
    }

    /**
     * Passes the given handler straight to SrsFlvMuxer, with none of the UI reporting above.
     */
    public MySrsFlvMuxer(RtmpPublisher.EventHandler handler) {
        super(handler);
    }

}
