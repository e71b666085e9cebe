/*
 * Stand-in for yasea's FLV muxer and RTMP publisher (net.ossrs.yasea.SrsFlvMuxer). The RTMP server
 * and the encoder are a server and a device that can't be had here: start(url) reports
 * connecting and connected to the handler, stop() reports stopped. It sends no data.
 */
package net.ossrs.yasea;

import net.ossrs.yasea.rtmp.RtmpPublisher;

public class SrsFlvMuxer {

    private final RtmpPublisher.EventHandler handler;

    public SrsFlvMuxer(RtmpPublisher.EventHandler handler) {
        this.handler = handler;
    }

    /** Publishes to the RTMP address. */
    public void start(String rtmpUrl) {
        // Reports connected at once, without connecting; yasea connects on a worker thread.
        handler.onRtmpConnecting("正在连接 " + rtmpUrl);
        handler.onRtmpConnected("已连接 " + rtmpUrl);
    }

    public void stop() {
        handler.onRtmpStopped("已停止推流");
    }
}
