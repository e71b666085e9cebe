/*
 * Stand-in for yasea's RTMP publisher interface (net.ossrs.yasea.rtmp.RtmpPublisher): only its
 * EventHandler, through which a publisher reports its connection to the app.
 */
package net.ossrs.yasea.rtmp;

public interface RtmpPublisher {

    interface EventHandler {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming(String msg);

        void onRtmpAudioStreaming(String msg);

        void onRtmpStopped(String msg);

        void onRtmpDisconnected(String msg);

        void onRtmpOutputFps(double fps);
    }
}
