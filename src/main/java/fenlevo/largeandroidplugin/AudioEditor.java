/*
 * Cuts an audio file down to its first maxLen seconds with CheapSoundFile, writes the cut into a
 * folder under the public Movies directory, and reports the outcome to Unity with
 * UnitySendMessage. downScaleAudio first records its arguments in fields and builds the output
 * path with genDstPath. It then trims, writes, and checks the result's duration with
 * MediaMetadataRetriever. Success sends the output path to completeFunction on the callback
 * object; an exception inside the try sends the exception's text to that same function instead.
 */
package fenlevo.largeandroidplugin;

import AudioTrimmer.CheapSoundFile;
import AudioTrimmer.Util;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.m4m.Uri;

public class AudioEditor {

    private static final String DEFAULT_MEDIA_PACK_FOLDER = "MediaForMobile_audio_output";

    
    int audioSampleRate = 44100;
    int audioChannelCount = 2;
    int audioBitRate = 48 * 1024 * 2;
    
    String dstMediaPath;
    float maxLength;
    Uri mediaUri;
    String callbackGameObject, callbackFunction, completeFunction;

    /**
     * Passed to CheapSoundFile.create; reportProgress returns true on every call and complete only
     * logs, so neither changes the outcome of downScaleAudio.
     */
    CheapSoundFile.ProgressListener progressListener = new CheapSoundFile.ProgressListener() {
        @Override
        public boolean reportProgress(double fractionComplete) {
            return true;
        }

        @Override
        public void complete(String transcodedPath) {


            Log.d(LargeAndroidPlugin.TAG,"============MEDIA COMPLETE!!!!!!!!=========== ");

        }
    };
    
    
    /**
     * The output name comes from the last '/' segment of mediaPath: "/sdcard/Music/song.mp3" gives
     * genDstPath("song.mp3", "transcode"). That call sits before the try, so its exceptions reach
     * the caller rather than the Unity callback.
     */
    public void downScaleAudio(String mediaPath, float maxLen, String callbackObj, String callbackFunc, String completeFunc)
    {
        mediaUri = new Uri(mediaPath);
        
        String[] pathParts = mediaPath.split("/");
        dstMediaPath = genDstPath(pathParts[pathParts.length - 1], "transcode");
        callbackGameObject = callbackObj;
        callbackFunction = callbackFunc;
        this.completeFunction = completeFunc;
        maxLength = maxLen;

        //use the audio trimmer to keep only the first maxLen seconds of the file


        try {
            //                    Load the sound file into a CheapSoundFile object.
            CheapSoundFile soundFile = CheapSoundFile.create(mediaPath, progressListener);
            double startTime=0;
            // Frames are counted at the file's own sample rate; with startTime 0, numFrames equals
            // endPos.
            int endPos = Util.secondsToFrames(
                    maxLen, soundFile.getSampleRate(),
                    soundFile.getSamplesPerFrame());
            int startPos = Util.secondsToFrames(
                    startTime, soundFile.getSampleRate(),
                    soundFile.getSamplesPerFrame());
            int numFrames = endPos - startPos;
            soundFile.WriteFile(new File(dstMediaPath), startPos, numFrames);
            android.net.Uri outputUri=android.net.Uri.parse(dstMediaPath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The plain file path, parsed as a Uri, is read back so the written file's duration is
            // checked before success is reported.
            retriever.setDataSource(LargeAndroidPlugin.context, outputUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // fails when the written file has no readable duration
            Long.parseLong(duration);
            UnityPlayer.UnitySendMessage(callbackObj, this.completeFunction, dstMediaPath);

        } catch (Exception e) {
            UnityPlayer.UnitySendMessage(callbackObj, this.completeFunction,e.toString());
        }


    }

    public String genDstPath(String srcPath, String postFix) {
        // The suffix keeps its dot, and a name without '.' makes lastIndexOf return -1 so
        // substring throws. "song.mp3" with "transcode" yields
        // "<Movies>/MediaForMobile_audio_output/song transcode.mp3", with the postfix joined by a
        // space.
        String suffix = srcPath.substring(srcPath.lastIndexOf('.'), srcPath.length());
        String src = srcPath.substring(0, srcPath.lastIndexOf('.'));
        File parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(), DEFAULT_MEDIA_PACK_FOLDER);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent.getPath() + "/" + src + " " + postFix + suffix;

    }
}
