/*
 * Drains frames on a background thread. pushFrame stores the newest texture id and raises a flag;
 * until queryStop, run draws that texture into VideoCapture between beginCaptureFrame and
 * endCaptureFrame, with the shared GL context current and the videoCapture lock held. When the
 * loop ends, it clears the stop flag and stops VideoCapture.
 */
package fenlevo.largeandroidplugin;

import android.opengl.GLES20;

public class EncodeThread extends Thread {

    private SharedContext sharedContext;
    /**
     * Volatile so that flags written from the Unity thread are seen by the loop.
     */
    private volatile boolean isStopped = false;
    private int textureID;
    private volatile boolean newFrameIsAvailable = false;

    EncodeThread(SharedContext sharedContext) {
        this.sharedContext = sharedContext;
    }

    @Override
    public void run() {
        while (!isStopped) {
            if (newFrameIsAvailable) {
                synchronized (Capturing.instance.videoCapture) {

                    sharedContext.makeCurrent();
                    Capturing.instance.videoCapture.beginCaptureFrame();
                    GLES20.glViewport(0, 0, Capturing.instance.videoWidth, Capturing.instance.videoHeight);

                    Capturing.texture.draw(textureID);
                    Capturing.instance.videoCapture.endCaptureFrame();
                    newFrameIsAvailable = false;

                    sharedContext.doneCurrent();
                }
            }
        }

        isStopped = false;
        synchronized (Capturing.instance.videoCapture) {
            Capturing.instance.videoCapture.stop();
        }
    }

    public void queryStop() {
        isStopped = true;
    }

    public void pushFrame(int textureID) {
        this.textureID = textureID;
        newFrameIsAvailable = true;
    }
}
