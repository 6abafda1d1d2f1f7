/*
 * Stand-in for Media for Mobile's GL capture pipeline (its GL drawing and its video encoder are a
 * renderer and a device). It takes the target file and video format, creates the file and calls
 * onMediaStart on start, counts and logs each frame framed by beginCaptureFrame/endCaptureFrame,
 * and on stop closes the file and calls onMediaStop. No video is encoded.
 */
package org.m4m;

import android.util.Log;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.VideoFormatAndroid;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GLCapture {
    private static final String TAG = "GLCapture";

    private final IProgressListener listener;
    private String targetFile;
    private VideoFormatAndroid videoFormat;
    private OutputStream output;
    private boolean inFrame;
    private int frames;

    public GLCapture(AndroidMediaObjectFactory factory, IProgressListener listener) {
        this.listener = listener;
    }

    public void setTargetFile(String path) {
        targetFile = path;
    }

    public void setTargetVideoFormat(VideoFormatAndroid format) {
        videoFormat = format;
    }

    public void start() throws IOException {
        output = new FileOutputStream(targetFile);
        Log.d(TAG, "capture started: " + targetFile + ", " + videoFormat);
        listener.onMediaStart();
    }

    public void beginCaptureFrame() {
        inFrame = true;
    }

    public void endCaptureFrame() {
        if (inFrame) {
            inFrame = false;
            frames++;
            Log.d(TAG, "frame " + frames);
        }
    }

    public void stop() {
        try {
            output.close();
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        Log.d(TAG, "capture stopped after " + frames + " frames: " + targetFile);
        listener.onMediaStop();
    }
}
