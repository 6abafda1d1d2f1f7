/*
 * Records frames rendered by Unity into a video through VideoCapture, with the drawing done on an
 * EncodeThread. The calls must come in order: constructCapturing creates the VideoCapture, the
 * shared FullFrameTexture and the SharedContext, and publishes the object as the static instance
 * that EncodeThread reads. initCapturing then configures VideoCapture and builds the EncodeThread,
 * and startCapturing starts VideoCapture on its own thread. The listener's onMediaStart starts the
 * encode thread, captureFrame feeds it texture ids, and stopCapturing asks it to end, after which
 * that thread stops VideoCapture itself.
 */
package fenlevo.largeandroidplugin;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.m4m.IProgressListener;
import org.m4m.android.graphics.FullFrameTexture;

public class Capturing {

    private static final String TAG = "Capturing";
    private static final String DEFAULT_MEDIA_PACK_FOLDER = "MediaForMobile_output";

    private int width = 0;
    private int height = 0;
    public int videoWidth = 0;
    public int videoHeight = 0;
    private int videoFrameRate = 0;

    private long nextCaptureTime = 0;
    private long startTime = 0;

    /**
     * Static because EncodeThread draws through Capturing.texture directly rather than through an
     * instance.
     */
    static public FullFrameTexture texture;
    public VideoCapture videoCapture;
    private SharedContext sharedContext = null;
    private EncodeThread encodeThread = null;
    private boolean finalizeFrame = false;
    private boolean isRunning = false;
    public static Capturing instance;
    public Capturing(){}

    public void constructCapturing(Context context, int width, int height)
    {
        Log.d(LargeAndroidPlugin.TAG,"new constructor active");
        videoCapture = new VideoCapture(context, progressListener);
        this.width = width;
        this.height = height;
        texture = new FullFrameTexture();
        sharedContext = new SharedContext();
        instance = this;
    }

    /**
     * Replaces instance with a bare object whose videoCapture stays null until constructCapturing
     * runs on it.
     */
    public static void setInstance() {
        Log.d(LargeAndroidPlugin.TAG,"instance creating!");
        instance = new Capturing();
        Log.d(LargeAndroidPlugin.TAG,"instance created!");
    }

    public static Object getInstance() {
        Log.d(LargeAndroidPlugin.TAG,"trying to get instance");
        if (instance == null) {
            instance = new Capturing();
        }
        return instance;
    }

    public static String getDirectoryDCIM() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator;
    }

    /**
     * Each call makes a new EncodeThread, and a Java thread can start only once, so every capture
     * run needs this call first. The videoWidth and videoHeight set here are the viewport
     * EncodeThread draws into.
     */
    public void initCapturing(int width, int height, int frameRate, int bitRate) {
        Log.d(TAG, "--- initCapturing: " + width + "x" + height + ", " + frameRate + ", " + bitRate);
        videoFrameRate = frameRate;
        VideoCapture.init(width, height, frameRate, bitRate);
        videoWidth = width;
        videoHeight = height;

        encodeThread = new EncodeThread(sharedContext);
    }

    public void startCapturing(final String videoPath) {

        if (videoCapture != null) {
            Thread captureThread = new Thread() {
                public void run() {

                    Log.d(LargeAndroidPlugin.TAG, "--- startCapturing");
                    // EncodeThread holds this same lock for each frame and while stopping, so
                    // starting never overlaps a frame draw; an IOException is only logged.
                    synchronized (videoCapture) {
                        try {
                            videoCapture.start(videoPath);
                        } catch (IOException e) {
                            Log.e(LargeAndroidPlugin.TAG, "--- startCapturing error " + e.toString());
                        }
                    }
                }
            };
            captureThread.start();
        }
    }

    // hands the rendered texture to the encode thread
    public void captureFrame(int renderedTextureId) {
        // Only the latest id is kept: ids pushed before the encode thread draws overwrite each
        // other.
        encodeThread.pushFrame(renderedTextureId);
    }
    public void stopCapturing() {
        Log.d(LargeAndroidPlugin.TAG, "--- stopCapturing android");
        isRunning = false;

        if (finalizeFrame)
            finalizeFrame = false;

        // Only sets the stop flag; VideoCapture.stop runs later on the encode thread, once its
        // loop exits.
        encodeThread.queryStop();
    }

    public boolean isRunning() {
        return isRunning;
    }

    IProgressListener progressListener = new IProgressListener() {
        @Override
        public void onMediaStart() {
            // Starting the encode thread here ties frame drawing to the moment VideoCapture
            // reports the media has started; this is the only callback in the listener that does
            // anything.
            startTime = System.nanoTime();
            nextCaptureTime = 0;

            encodeThread.start();
            isRunning = true;
        }

        @Override
        public void onMediaProgress(float progress)
        {
        }

        @Override
        public void onMediaDone() {

        }

        @Override
        public void onMediaPause() {

        }

        @Override
        public void onMediaStop() {

        }

        @Override
        public void onError(Exception exception) {

        }
    };

    public String genDstPath(String srcPath, String postFix) {
        Log.d(LargeAndroidPlugin.TAG,"===============================================");

        // The extension is always ".mp4", and the postfix is joined with '_': "clip.mov" with
        // "out" yields "<Movies>/MediaForMobile_output/clip_out.mp4".
        String src = srcPath.substring(0, srcPath.lastIndexOf('.'));
        String suffix = ".mp4";

        File parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(), DEFAULT_MEDIA_PACK_FOLDER);

        if (!parent.exists()) {
            parent.mkdirs();
            Log.d(LargeAndroidPlugin.TAG,"=========================mk dir please======================");
        }
        String dstPath = parent.getPath() + "/" + src + "_" + postFix + suffix;
        Log.d(LargeAndroidPlugin.TAG,dstPath + " , " +srcPath);
        return dstPath;
    }
}
