/*
 * Stand-in for Intel Media for Mobile's org.m4m.MediaComposer, a video encoder: a device that
 * can't run here. It keeps the formats its callers set and re-encodes nothing: start() reads the
 * source's duration with Android's MediaMetadataRetriever and, on its own thread as the encoder
 * works, writes the target file as a copy of the source, telling the listener of the start, the
 * progress, the end or the error.
 */
package org.m4m;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.domain.FileSegment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaComposer {

    private final IProgressListener listener;
    private Uri source;
    private String target;
    private VideoFormat videoFormat;
    private AudioFormat audioFormat;

    /**
     * The factory is dropped.
     */
    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener listener) {
        this.listener = listener;
    }

    public void addSourceFile(Uri uri) {
        source = uri;
    }

    public void setTargetFile(String path) {
        target = path;
    }

    public void setTargetVideoFormat(VideoFormat format) {
        videoFormat = format;
    }

    public void setTargetAudioFormat(AudioFormat format) {
        audioFormat = format;
    }

    /**
     * Empty body: the segment's time scale is ignored, so the output keeps the source's speed.
     */
    public void setVideoTimeScale(int scale, FileSegment segment) {
    }

    public void start() {
        new Thread(() -> {
            try {
                MediaFileInfo.read(source);
                listener.onMediaStart();
                try (InputStream in = new FileInputStream(source.path); OutputStream out = new FileOutputStream(target)) {
                    long size = in.available();
                    long done = 0;
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        listener.onMediaProgress(size == 0 ? 1f : (float) done / size);
                    }
                }
                listener.onMediaDone();
            } catch (Exception e) {
                listener.onError(e);
            }
        }, "MediaComposer").start();
    }
}
