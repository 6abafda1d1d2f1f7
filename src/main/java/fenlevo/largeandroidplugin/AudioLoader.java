package fenlevo.largeandroidplugin;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Sends Unity one message per music track on external storage: id|artist|title|path|display
 * name|duration.
 */
public class AudioLoader {

    public void retrieveAudio(String callbackObj, String callbackFunction, Activity activity) {
        try {
            // Set up an array of the audio columns we want
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Images.Media.MIME_TYPE};

            // Simple array query
            Cursor cursor = activity.managedQuery(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0",
                    null, // Selection args (string, none)
                    null); // Sort order (string, none)

            while (cursor.moveToNext()) {
                // A '|' inside a title or artist shifts every later field for the receiver.
                String csv = cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3) + "|" + cursor.getString(4) + "|" + cursor.getString(5);
                // skip files produced by the transcoder and keep only wav and mp3
                if(!String.valueOf(cursor.getString(2)).contains("transcode"))
                {
                    // Only exact "audio/x-wav" or "audio/mpeg" pass; a null MIME type is skipped.
                    if("audio/x-wav".equals(cursor.getString(6)) || "audio/mpeg".equals(cursor.getString(6)))
                    {
                        UnityPlayer.UnitySendMessage(callbackObj, callbackFunction, csv);
                    }
                }
            }
        } catch (Exception e) {
            // On failure Unity is sent nothing, and no message marks the end of the list either.
            Log.d(LargeAndroidPlugin.TAG,"Opperation 2 Failed "+e.getMessage());
        }
    }
}
