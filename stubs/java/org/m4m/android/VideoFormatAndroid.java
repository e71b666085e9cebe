/*
 * Stand-in for Intel Media for Mobile's org.m4m.android.VideoFormatAndroid: the video format a
 * composer is asked to write, or a source's size. It keeps what its callers set.
 */
package org.m4m.android;

import org.m4m.VideoFormat;

public class VideoFormatAndroid extends VideoFormat {

    private final String mimeType;
    private final int width;
    private final int height;
    private int bitRateInKBytes;
    private int frameRate;
    private int iFrameInterval;

    public VideoFormatAndroid(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    /**
     * These settings are only kept; no encoder ever receives them here.
     */
    public void setVideoBitRateInKBytes(int bitRate) {
        this.bitRateInKBytes = bitRate;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoIFrameInterval(int interval) {
        this.iFrameInterval = interval;
    }
}
