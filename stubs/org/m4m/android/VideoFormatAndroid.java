/*
 * Stand-in for Media for Mobile's org.m4m.android.VideoFormatAndroid: a video track's format.
 */
package org.m4m.android;

/**
 * Unlike the library class, which wraps an Android MediaFormat, this stub only stores these values
 * in plain fields.
 */
public class VideoFormatAndroid {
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

    public void setVideoBitRateInKBytes(int bitRateInKBytes) {
        this.bitRateInKBytes = bitRateInKBytes;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    @Override
    public String toString() {
        return mimeType + " " + width + "x" + height + " " + bitRateInKBytes + " KB/s " + frameRate + " fps, I-frame every "
                + iFrameInterval + " s";
    }
}
