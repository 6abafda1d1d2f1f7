package fenlevo.largeandroidplugin;

import android.content.Context;

import java.io.IOException;

import org.m4m.GLCapture;
import org.m4m.IProgressListener;
import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.VideoFormatAndroid;

/**
 * Writes the GL frames framed by beginCaptureFrame/endCaptureFrame into a video file through Media
 * for Mobile's GL capture. init sets the video format of the next capture.
 */
public class VideoCapture {

    private static final String MIME_TYPE = "video/avc";
    private static final int I_FRAME_INTERVAL = 1;

    private static VideoFormatAndroid videoFormat;

    private final AndroidMediaObjectFactory factory;
    private final IProgressListener progressListener;
    private GLCapture capture;

    public static void init(int width, int height, int frameRate, int bitRate) {
        videoFormat = new VideoFormatAndroid(MIME_TYPE, width, height);
        videoFormat.setVideoBitRateInKBytes(bitRate);
        videoFormat.setVideoFrameRate(frameRate);
        videoFormat.setVideoIFrameInterval(I_FRAME_INTERVAL);
    }

    public VideoCapture(Context context, IProgressListener progressListener) {
        factory = new AndroidMediaObjectFactory(context);
        this.progressListener = progressListener;
    }

    /**
     * Starts writing to videoPath; the listener's onMediaStart is called once the capture runs.
     */
    public void start(String videoPath) throws IOException {
        capture = new GLCapture(factory, progressListener);
        capture.setTargetFile(videoPath);
        capture.setTargetVideoFormat(videoFormat);
        capture.start();
    }

    public void beginCaptureFrame() {
        capture.beginCaptureFrame();
    }

    public void endCaptureFrame() {
        capture.endCaptureFrame();
    }

    public void stop() {
        capture.stop();
    }
}
