/*
 * Runs the plug-in's video scaling against the org.m4m composer and file-info classes, and its
 * screen capture against the org.m4m GLCapture. Clips are zero-filled files with metadata
 * registered on Robolectric's shadows. Results are read from Unity messages and from the
 * composer's and capture's own logs.
 */
package fenlevo.largeandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Transcoding through Media for Mobile, and screen capture through Capturing. */
public class VideoTest extends UnityTestBase {

    /** A clip with its duration and any audio track registered as Android would report them. */
    private String clip(String name, long durationMillis, boolean audio) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        // 150 KiB of zeros, which the composer copies in 64 KiB reads. Progress goes 65536/153600
        // ≈ 0.427, then ≈ 0.853, then 1.0, so the first progress message starts with "0.".
        Files.write(file.toPath(), new byte[150 * 1024]);
        // Duration is keyed by a URI data source and the audio track by a path one, matching the
        // lookup each reader makes.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(file.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMillis);
        if (audio) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                    MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1), new byte[0]);
        }
        return file.getPath();
    }

    private static String composerLog() {
        List<String> lines = logs("MediaComposer");
        return lines.get(lines.size() - 1);
    }

    @Test
    public void scaleVideoReportsProgressThenTheOutputPath() throws Exception {
        String clip = clip("clip.mp4", 20000, true);
        String output = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "MediaForMobile_output/clip_transcode.mp4").getPath();
        // A 20000 ms clip with a 15000 ms limit is cut to one segment from 0 to 15000000
        // microseconds, and its audio track is kept.
        LargeAndroidPlugin.scaleVideo(clip, 640, 360, 15000, "platform", "OnProgress", "OnDone");
        List<String> messages = messages();
        assertEquals("platform.OnProgress: 1.0", messages.get(messages.size() - 2));
        assertTrue(messages.get(0).startsWith("platform.OnProgress: 0."));
        // The result is written under Movies/MediaForMobile_output as the clip's name plus
        // _transcode.mp4, a full-size copy here.
        assertEquals("platform.OnDone: " + output, lastMessage());
        assertEquals(150 * 1024, new File(output).length());
        assertTrue(composerLog(), composerLog().endsWith("audio audio/mp4a-latm 48000 Hz 1 ch 98304 b/s profile 2, segments [(0, 15000000)]"));

        LargeAndroidPlugin.getTranscodePath(clip, "transcode", "platform", "OnPath");
        // getTranscodePath reports that same output path for the suffix "transcode".
        assertEquals("platform.OnPath: " + output, lastMessage());
    }

    @Test
    public void silentClipWithinTheLimitIsNotCut() throws Exception {
        // 15000 ms equals the limit, so no segment is added; with no audio track, no audio format
        // is set.
        LargeAndroidPlugin.scaleVideo(clip("short.mp4", 15000, false), 640, 360, 15000, "platform", "OnProgress", "OnDone");
        assertTrue(composerLog(), composerLog().endsWith("audio null, segments []"));
        assertTrue(lastMessage(), lastMessage().endsWith("/MediaForMobile_output/short_transcode.mp4"));
    }

    @Test
    public void unwritableOutputIsReportedToTheCompletionCallback() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        // A plain file where the output folder belongs makes opening the target fail. The
        // exception text then goes to the completion callback.
        new File(movies, "MediaForMobile_output").createNewFile();
        LargeAndroidPlugin.scaleVideo(clip("clip.mp4", 20000, true), 640, 360, 15000, "platform", "OnProgress", "OnDone");
        assertTrue(lastMessage(), lastMessage().startsWith("platform.OnDone: an error occured transcoding your file java.io.FileNotFoundException"));
    }

    /**
     * Capture runs on its own thread, so the test polls the logs, re-idling the main looper each
     * time. The timeout ends the test if a log never appears.
     */
    @Test(timeout = 20000)
    public void capturedFramesGoThroughTheEncodeThreadIntoTheFile() throws Exception {
        LargeAndroidPlugin.createCameraInstance();
        Capturing capturing = (Capturing) Capturing.getInstance();
        capturing.constructCapturing(context, 640, 360);
        capturing.initCapturing(640, 360, 30, 5000);
        File video = new File(context.getCacheDir(), "capture.mp4");
        capturing.startCapturing(video.getPath());
        while (!capturing.isRunning()) {
            Thread.sleep(5);
        }
        for (int frame = 1; frame <= 3; frame++) {
            capturing.captureFrame(frame);
            // Each frame is awaited before the next is captured, so the stop line must count
            // exactly 3.
            while (!logs("GLCapture").contains("frame " + frame)) {
                Thread.sleep(5);
            }
        }
        capturing.stopCapturing();
        while (!logs("GLCapture").contains("capture stopped after 3 frames: " + video.getPath())) {
            Thread.sleep(5);
        }
        assertTrue(video.exists());
    }
}
