/*
 * Stand-in for Media for Mobile's org.m4m.MediaComposer. The real one decodes, scales and encodes;
 * that is a media engine, so this one transcodes nothing: start() copies the source to the target
 * file, logs the formats and segments it was given, and reports to the listener as the real one
 * does (start, progress up to 1, done; an unreadable file goes to onError). As in the real one,
 * setTargetFile opens the target at once and throws when it cannot be written.
 */
package org.m4m;

import android.util.Log;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaComposer {
    private static final String TAG = "MediaComposer";

    private final IProgressListener listener;
    private final List<MediaFile> sourceFiles = new ArrayList<MediaFile>();
    private String targetFile;
    private VideoFormatAndroid videoFormat;
    private AudioFormatAndroid audioFormat;

    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener listener) {
        this.listener = listener;
    }

    public void addSourceFile(Uri uri) throws IOException {
        sourceFiles.add(new MediaFile(uri));
    }

    public void setTargetFile(String path) throws IOException {
        new FileOutputStream(path).close();
        targetFile = path;
    }

    public void setTargetVideoFormat(VideoFormatAndroid format) {
        videoFormat = format;
    }

    public void setTargetAudioFormat(AudioFormatAndroid format) {
        audioFormat = format;
    }

    public List<MediaFile> getSourceFiles() {
        return sourceFiles;
    }

    /**
     * Runs to the end on the calling thread and reports done before start returns, whereas the
     * real MediaComposer works on its own thread. Only the first source file is copied here,
     * whereas the real one joins every added source.
     */
    public void start() {
        listener.onMediaStart();
        MediaFile source = sourceFiles.get(0);
        Log.d(TAG, source.uri.getString() + " -> " + targetFile + ", video " + videoFormat + ", audio "
                + audioFormat + ", segments " + source.segments);
        File in = new File(source.uri.getString());
        byte[] buffer = new byte[64 * 1024];
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(targetFile)) {
            long length = in.length();
            long copied = 0;
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
                copied += read;
                listener.onMediaProgress((float) copied / length);
            }
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        listener.onMediaDone();
    }
}
