/*
 * Stand-in for Intel Media for Mobile's org.m4m.android.AudioFormatAndroid: the audio format a
 * composer is asked to write. It keeps what its callers set.
 */
package org.m4m.android;

import org.m4m.AudioFormat;

public class AudioFormatAndroid extends AudioFormat {

    private final String mimeType;
    private int bitrate;
    private int profile;

    public AudioFormatAndroid(String mimeType, int sampleRate, int channelCount) {
        super(sampleRate, channelCount);
        this.mimeType = mimeType;
    }

    /**
     * Kept only; nothing here reads it back or encodes with it.
     */
    public void setAudioBitrateInBytes(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setAudioProfile(int profile) {
        this.profile = profile;
    }
}
