/*
 * Opens a system picker for gallery media, turns the chosen item into a file path, reports it to
 * Unity, then finishes. onCreate reads the callback object, the three callback names and the
 * requested types from intent extras, then starts the chooser. onActivityResult looks up the
 * item's DATA path and copies the content to a temp file when there is none. It sends the path to
 * the image callback when the MIME type contains "image", and to the video callback otherwise. Any
 * exception in either step sends a fixed message to the failure callback.
 */
package fenlevo.largeandroidplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryLoader extends Activity{

    String callbackGameObject,imageCallbackFunction,videoCallbackFunction,failureCallbackFunction,galleryType;
    boolean isActive = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(LargeAndroidPlugin.TAG,"Change LANDSCAPE");
        }
        else {
            Log.d(LargeAndroidPlugin.TAG,"Change PORTRAIT");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            Log.d(LargeAndroidPlugin.TAG,"gallery loaded part 1 ");

            callbackGameObject = getIntent().getStringExtra("callbackGameObject");
            imageCallbackFunction = getIntent().getStringExtra("imageCallbackFunction");
            videoCallbackFunction = getIntent().getStringExtra("videoCallbackFunction");
            failureCallbackFunction = getIntent().getStringExtra("failureCallbackFunction");
            String requestedType = getIntent().getStringExtra("galleryType");
            Intent intent;
            Log.d(LargeAndroidPlugin.TAG,"gallery loaded part 2 "+requestedType);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType(requestedType);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("*/*");
                // the requested type holds space separated mime types
                intent.putExtra(Intent.EXTRA_MIME_TYPES, requestedType.split(" "));
            }
            // Request code 1 is not checked when the result comes back.
            startActivityForResult(Intent.createChooser(intent, "Select File"), 1);

        }
        catch(Exception e)
        {
            Log.d(LargeAndroidPlugin.TAG,"Opperation Failed "+e.getMessage());
            // The picker never opens in this case; the activity finishes right after the failure
            // message.
            UnityPlayer.UnitySendMessage(callbackGameObject, failureCallbackFunction,"The file you tried to upload was not compatible with this application");
            finish();
        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        isActive = true;
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.d(LargeAndroidPlugin.TAG,"TRYING TO GET PHOTO DATA!");

            // A null data intent makes getData throw, which the catch turns into the failure
            // message.
            Uri imageUri = data.getData();
            Log.d(LargeAndroidPlugin.TAG,imageUri.toString());
            if (imageUri != null) {
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // getString returns null when the item has no DATA value, which leads to the copy
                // below.
                Cursor cursor = getContentResolver()
                        .query(imageUri, filePathColumn, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                // A null MIME type makes the contains calls below throw, ending in the failure
                // callback.
                String mimeType = getContentResolver().getType(imageUri);
                if (picturePath == null) {
                    // no file path available, copy the content into a temp file
                    InputStream in;
                    byte[] buffer;
                    in = LargeAndroidPlugin.getAppContext().getContentResolver().openInputStream(imageUri);
                    // The whole file is held in memory at once, read until the stream ends.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) bytes.write(buffer, 0, read);
                    // buffer now holds the entire content rather than the last chunk read.
                    buffer = bytes.toByteArray();
                    in.close();
                    String tempPath;
                    // An image goes to temp.png and anything else to temp.mp4, in the app's own external
                    // files folder; each pick overwrites the last one. A null MIME type throws.
                    if(mimeType.contains("image"))
                    {
                        tempPath = LargeAndroidPlugin.getAppContext().getExternalFilesDir(null) + "/temp.png";
                    }
                    else
                    {
                        tempPath = LargeAndroidPlugin.getAppContext().getExternalFilesDir(null) + "/temp.mp4";
                    }
                    File file = new File(tempPath);
                    // Logs the size of whatever file is already at this path, 0 if none, since
                    // nothing has been written yet.
                    Log.d(LargeAndroidPlugin.TAG,"How big is the file?! "+file.length());
                    // FileOutputStream truncates an existing file, so the previous temp copy is
                    // replaced.
                    OutputStream outStream = new FileOutputStream(file);

                    outStream.write(buffer);
                    outStream.close();
                    picturePath = tempPath;
                }

                Log.d(LargeAndroidPlugin.TAG,"MEDIA FOUND AT " + picturePath);
                // Only a type containing "image" reaches the image callback: "image/png" goes
                // there, while "video/mp4" and any other type, even "audio/mpeg", go to the video
                // callback.
                if(mimeType.contains("image")) {
                    UnityPlayer.UnitySendMessage(callbackGameObject, imageCallbackFunction, picturePath);
                }
                else
                {
                    UnityPlayer.UnitySendMessage(callbackGameObject, videoCallbackFunction, picturePath);
                }
            } else
            {
                Log.d(LargeAndroidPlugin.TAG,"No Photo Selected");
            }

        }
        catch(Exception e)
        {
            Log.d(LargeAndroidPlugin.TAG,"Opperation 2 Failed "+e.getMessage());
            UnityPlayer.UnitySendMessage(callbackGameObject, failureCallbackFunction,"The file you tried to upload was not compatible with this application");
        }
        // Reached after success and after a caught failure alike, so the activity closes once a
        // result arrives.
        finish();
    }
}
