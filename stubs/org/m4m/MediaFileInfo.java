/*
 * Stand-in for Media for Mobile's org.m4m.MediaFileInfo: answers a media file's audio format
 * through Android's own MediaExtractor.
 */
package org.m4m;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;

import java.io.IOException;

public class MediaFileInfo {
    private Uri uri;

    public MediaFileInfo(AndroidMediaObjectFactory factory) {
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** The first audio track's format, or null when the file has none. */
    public AudioFormatAndroid getAudioFormat() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(uri.getString());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return new AudioFormatAndroid(mime, format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                }
            }
            return null;
        } finally {
            extractor.release();
        }
    }
}
