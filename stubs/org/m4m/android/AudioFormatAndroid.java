/*
 * Stand-in for Media for Mobile's org.m4m.android.AudioFormatAndroid: an audio track's format.
 */
package org.m4m.android;

/**
 * Unlike the library class, which wraps an Android MediaFormat, this stub keeps every format value
 * in plain fields.
 */
public class AudioFormatAndroid {
    private final String mimeType;
    private int sampleRate;
    private final int channelCount;
    private int bitRate;
    private int profile;

    public AudioFormatAndroid(String mimeType, int sampleRate, int channelCount) {
        this.mimeType = mimeType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public int getAudioSampleRateInHz() {
        return sampleRate;
    }

    public int getAudioChannelCount() {
        return channelCount;
    }

    public void setAudioSampleRateInHz(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setAudioBitrateInBytes(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setAudioProfile(int profile) {
        this.profile = profile;
    }

    @Override
    public String toString() {
        return mimeType + " " + sampleRate + " Hz " + channelCount + " ch " + bitRate + " b/s profile " + profile;
    }
}
