/*
 * Transcodes a video file for Unity, re-encoding it as H.264 video (with AAC audio when the source
 * has an audio track) at a given size, and optionally keeps only its first maxDuration
 * milliseconds. downScaleVideo checks the source's length, builds the output path and stores the
 * Unity callback names in fields, then transcode and setTranscodeParameters configure and start a
 * MediaComposer. The composer reports back through progressListener, which reads those same fields
 * when it fires. So the fields must be set before transcode runs, and each new call overwrites
 * them.
 */
package fenlevo.largeandroidplugin;

import android.media.MediaCodecInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

import org.m4m.IProgressListener;
import org.m4m.MediaComposer;
import org.m4m.MediaFile;
import org.m4m.MediaFileInfo;
import org.m4m.Uri;
import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;
import org.m4m.domain.Pair;

public class VideoEditor
{
    String videoMimeType = "video/avc"; //H264 video
    int videoBitRateInKBytes=5000;
    int videoFrameRate = 30;
    int videoIFrameInterval =1;

    String audioMimeType = "audio/mp4a-latm"; //AAC audio
    int audioSampleRate = 44100;
    int audioChannelCount = 2;
    int audioBitRate = 98304;

    String callbackGameObject;
    String callbackFunction;
    String completeFunction;
    String dstMediaPath;
    Uri mediaUri;
    AudioFormatAndroid aFormat;

    private static final String DEFAULT_MEDIA_PACK_FOLDER = "MediaForMobile_output";

    public void downScaleVideo(String filePath, int width, int height, long maxDuration, String gameObject, String callback, String onComplete)
    {
        Log.d(LargeAndroidPlugin.TAG,"=========== ANDROID PLUGIN DOWN SCALING ON ============="+filePath);
        mediaUri = new Uri(filePath);
        // The file name is the part after the last '/'. A path with no '/' is used whole.
        String pathParts[]=filePath.split("/");
        String fileName = pathParts[pathParts.length-1];
        boolean doesNeedToBeCut = doesVideoNeedToBeCut(filePath,maxDuration);
        if(!doesNeedToBeCut)
        {
            // -1 is the marker that setTranscodeParameters checks to skip cutting. For example, a
            // 20000 ms video with maxDuration 15000 keeps 15000, while a 10000 ms one gets -1.
            maxDuration = -1;
        }
        dstMediaPath = genDstPath(fileName,"transcode");
        callbackGameObject=gameObject;
        callbackFunction=callback;
        completeFunction=onComplete;
        try
        {
            transcode( width, height, maxDuration);
        }
        catch(Exception e)
        {
            // As in onError, the completion callback gets the message text instead of the path.
            Log.d(LargeAndroidPlugin.TAG,"=========== down scaling video Failed! ============= " + e.toString());
            UnityPlayer.UnitySendMessage(callbackGameObject, completeFunction, "an error occured transcoding your file " + e.toString());
        }
    }

    /**
     * Reads the duration in milliseconds from the container metadata and compares it strictly. A
     * video exactly maxDurationMillis long is not cut.
     */
    protected boolean doesVideoNeedToBeCut(String filePath,long maxDurationMillis)
    {
        // The path is parsed as a URI string, so it must be in a form android.net.Uri and
        // MediaMetadataRetriever accept together with the plugin's context.
        android.net.Uri uri = android.net.Uri.parse(filePath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(LargeAndroidPlugin.context, uri);
        long videoDurationMillis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try
        {
            retriever.release();
        }
        catch(IOException e)
        {
            Log.d(LargeAndroidPlugin.TAG, e.toString());
        }
        if( videoDurationMillis > maxDurationMillis)
        {
           return true;
        }
        return false;
    }

    protected void configureVideoEncoder(MediaComposer mediaComposer, int width,int height)
    {
        VideoFormatAndroid videoFormat = new VideoFormatAndroid(videoMimeType, width, height);
        videoFormat.setVideoBitRateInKBytes(videoBitRateInKBytes);
        videoFormat.setVideoFrameRate(videoFrameRate);
        videoFormat.setVideoIFrameInterval(videoIFrameInterval);
        mediaComposer.setTargetVideoFormat(videoFormat);
    }

    protected void configureAudioEncoder(MediaComposer mediaComposer)
    {
        // The target copies the source's sample rate and channel count from aFormat. Only the
        // codec, bitrate and profile change, so this must not run while aFormat is null.
        AudioFormatAndroid audioFormat = new AudioFormatAndroid(audioMimeType, aFormat.getAudioSampleRateInHz(), aFormat.getAudioChannelCount());
        audioFormat.setAudioBitrateInBytes(audioBitRate);
        audioFormat.setAudioProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setAudioSampleRateInHz(aFormat.getAudioSampleRateInHz());
        mediaComposer.setTargetAudioFormat(audioFormat);
    }

    protected void setTranscodeParameters(MediaComposer mediaComposer, int width, int height, long maxDuration) throws IOException
    {
        // Only one source is added, which is why the segment code below can take index 0.
        mediaComposer.addSourceFile(mediaUri);
        mediaComposer.setTargetFile(dstMediaPath);
        configureVideoEncoder(mediaComposer,width,height);
        // A source without an audio track gets no audio encoder.
        if (aFormat != null)
        {
            configureAudioEncoder(mediaComposer);
        }

        if(maxDuration != -1)
        {
            // Converts milliseconds to the microseconds the segment uses. For example, 15000 ms
            // becomes 15,000,000 µs, which the log shows as 15.0 seconds.
            long endTimeOfSegmentInMicros = maxDuration*1000;
            Log.d(LargeAndroidPlugin.TAG,"============VIDEO BEING CUT!=========== "+endTimeOfSegmentInMicros+" , "+(float)endTimeOfSegmentInMicros/1E06);
            MediaFile segment = (MediaFile) mediaComposer.getSourceFiles().get(0);
            // Keeps only the span from 0 to the limit of the source, which drops everything after
            // maxDuration.
            segment.addSegment(new Pair<Long, Long>(0L, endTimeOfSegmentInMicros));
        }
    }

    protected void transcode(int width, int height, long maxDuration) throws Exception
    {
        AndroidMediaObjectFactory factory = new AndroidMediaObjectFactory(LargeAndroidPlugin.getAppContext());
        MediaFileInfo mediaFileInfo = new MediaFileInfo(factory);
        mediaFileInfo.setUri(mediaUri);

        // Must be read before setTranscodeParameters, because configureAudioEncoder copies the
        // source sample rate and channel count from aFormat. It is null when there is no audio.
        aFormat = (AudioFormatAndroid) mediaFileInfo.getAudioFormat();
        if (aFormat == null)
        {
            Log.d(LargeAndroidPlugin.TAG,"=========== Audio format unavailable =============");
        }
        // The composer's progress, done and error events go to progressListener, which forwards
        // them to Unity.
        MediaComposer mediaComposer = new MediaComposer(factory, this.progressListener);
        setTranscodeParameters(mediaComposer, width, height, maxDuration);
        // Results arrive later through the listener callbacks, not through a return value, so
        // downScaleVideo's catch sees only failures raised during setup and start.
        mediaComposer.start();
    }


    /**
     * Forwards composer events to the Unity object named in callbackGameObject. Progress goes to
     * callbackFunction, while both success and failure go to completeFunction.
     */
    private IProgressListener progressListener = new IProgressListener()
    {
        @Override
        public void onMediaStart()
        {
            Log.d(LargeAndroidPlugin.TAG,"=========== onMediaStart =============");
        }

        @Override
        public void onMediaProgress(float progress)
        {
            // The float is sent as its string form, for example "0.5".
            UnityPlayer.UnitySendMessage(callbackGameObject, callbackFunction, ""+progress);
        }

        @Override
        public void onMediaDone()
        {
            Log.d(LargeAndroidPlugin.TAG,"=========== onMediaDone =============");
            // On success, Unity receives the output file path that genDstPath built.
            UnityPlayer.UnitySendMessage(callbackGameObject, completeFunction, dstMediaPath);
        }

        @Override
        public void onMediaPause()
        {
            Log.d(LargeAndroidPlugin.TAG,"=========== onMediaPause =============");
        }

        @Override
        public void onMediaStop()
        {
            Log.d(LargeAndroidPlugin.TAG,"=========== onMediaStop =============");
        }

        @Override
        public void onError(Exception exception)
        {
            Log.d(LargeAndroidPlugin.TAG, exception.toString());
            UnityPlayer.UnitySendMessage(callbackGameObject, completeFunction, "an error occured transcoding your file " + exception.toString());
        }
    };


    /**
     * Generate destination path.
     *
     * @param srcPath - source path to the file
     * @return path to pack
     */
    public String genDstPath(String srcPath, String suffix)
    {
        // Strips the extension. For example, "clip.mp4" with suffix "transcode" yields
        // <Movies>/MediaForMobile_output/clip_transcode.mp4. A name with no '.' makes lastIndexOf
        // return -1, so substring throws StringIndexOutOfBoundsException.
        String fileName = srcPath.substring(0, srcPath.lastIndexOf('.'));
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(), DEFAULT_MEDIA_PACK_FOLDER);
        if (!path.exists())
        {
            // Creates the output folder and any missing parents before the composer writes into
            // it. The result of mkdirs is not checked.
            path.mkdirs();
        }
        // The output always ends in ".mp4", whatever the source extension, and an existing file
        // with the same name gets the same path.
        return path.getPath() + '/' + fileName + '_' + suffix + ".mp4";
    }
}
