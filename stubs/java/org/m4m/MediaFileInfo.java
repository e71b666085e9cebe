/*
 * Stand-in for Intel Media for Mobile's org.m4m.MediaFileInfo: what a media file holds. It reads
 * the file's duration and picture size with Android's MediaMetadataRetriever; the retriever tells
 * no audio channel count, so no audio format is known.
 */
package org.m4m;

import android.media.MediaMetadataRetriever;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.VideoFormatAndroid;

import java.io.File;
import java.io.IOException;

public class MediaFileInfo {

    private long durationUs;
    private VideoFormat videoFormat;

    /**
     * The factory is dropped.
     */
    public MediaFileInfo(AndroidMediaObjectFactory factory) {
    }

    public void setUri(Uri uri) throws IOException {
        MediaMetadataRetriever retriever = read(uri);
        durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (width != null && height != null) {
            // The mime type is fixed at video/avc whatever codec the file holds, unlike m4m, which
            // reads the track's own format.
            videoFormat = new VideoFormatAndroid("video/avc", Integer.parseInt(width), Integer.parseInt(height));
        }
    }

    public long getDurationInMicroSec() {
        return durationUs;
    }

    public AudioFormat getAudioFormat() {
        return null;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    /** A retriever over the file; a missing file or one without a duration is no media file. */
    static MediaMetadataRetriever read(Uri uri) throws IOException {
        if (!new File(uri.path).isFile()) {
            throw new IOException("no such file: " + uri.path);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(uri.path);
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) == null) {
            throw new IOException("not a media file: " + uri.path);
        }
        return retriever;
    }
}
