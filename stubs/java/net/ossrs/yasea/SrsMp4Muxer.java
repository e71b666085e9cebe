/*
 * Stand-in for yasea's MP4 recorder (net.ossrs.yasea.SrsMp4Muxer). The encoder is a device that
 * can't be had here: record(file) keeps the file and reports started, stop() reports finished. It
 * writes no file.
 */
package net.ossrs.yasea;

import java.io.File;

public class SrsMp4Muxer {

    public interface EventHandler {
        void onRecordPause(String msg);

        void onRecordResume(String msg);

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);
    }

    private final EventHandler handler;
    private File file;

    public SrsMp4Muxer(EventHandler handler) {
        this.handler = handler;
    }

    public void record(File outputFile) {
        file = outputFile;
        handler.onRecordStarted("开始录制 " + outputFile.getName());
    }

    public void stop() {
        if (file != null) {
            handler.onRecordFinished("录制结束 " + file.getName());
            file = null;
        }
    }
}
