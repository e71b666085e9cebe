/*
 * Stand-in for Intel Media for Mobile's org.m4m.AudioFormat: an audio track's format.
 */
package org.m4m;

public abstract class AudioFormat {

    private final int sampleRate;
    private final int channelCount;

    protected AudioFormat(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public int getAudioSampleRateInHz() {
        return sampleRate;
    }

    public int getAudioChannelCount() {
        return channelCount;
    }
}
