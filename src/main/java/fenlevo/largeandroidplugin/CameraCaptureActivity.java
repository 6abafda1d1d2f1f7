package fenlevo.largeandroidplugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Opens the system camera for a photo or a video, reports the outcome to the "CameraShotListener"
 * game object, then finishes.
 */
@SuppressLint("SimpleDateFormat")
public class CameraCaptureActivity extends UnityPlayerActivity {
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    private Uri fileUri;//file to store images + videos
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated while the camera is open: its result is still to come, for the saved file.
        if (savedInstanceState != null)
        {
            fileUri = savedInstanceState.getParcelable("fileUri");
            return;
        }

        Intent activityIntent = getIntent();
        Bundle photoData = activityIntent.getExtras();
        // Needs a "type" extra; without extras this throws, and any value other than "image" or
        // "video" launches nothing.
        String cameraType = photoData.getString("type");//image or video
        if(cameraType.equals("image"))
        {
            try {
                Log.d(LargeAndroidPlugin.TAG,"TRYING TO LAUNCH CAMERA!");
                launchCameraForImageCapture();
            }catch (IOException e)
            {
                Log.d(LargeAndroidPlugin.TAG,"OPENING CAMERA FAILED" + e.getMessage());
                UnityPlayer.UnitySendMessage("CameraShotListener", "OnErrorEvent", e.getMessage());
                finish();
            }
        }
        else if(cameraType.equals("video"))
        {
            // A missing "time" extra reads as 0, which leaves the duration unlimited below.
            int timeLimit = photoData.getInt("time");
            launchCameraForVideoCapture(timeLimit);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    //launch the camera for taking an image
    public void launchCameraForImageCapture() throws IOException
    {
        if(checkCameraHardware(this))
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // fileUri is kept in a field because onActivityResult takes the saved path from it,
            // not from the returned intent.
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            if (fileUri == null) return; // the error is sent and the activity finished
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            else
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }

            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

            Log.d(LargeAndroidPlugin.TAG,"===========PERMISSION GRANTED!============="+LargeAndroidPlugin.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

        }
        else
        {
            // Without a camera the error is sent and the activity finishes.
            UnityPlayer.UnitySendMessage("CameraShotListener", "OnErrorEvent", "Camera Not Found");
            finish();

        }

    }

    //launch the camera for taking a video
    public void launchCameraForVideoCapture(int durationLimit)
    {
        if(checkCameraHardware(this))
        {
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
            if (fileUri == null) return; // the error is sent and the activity finished
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            else
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }

            // 0 means no limit is passed; EXTRA_DURATION_LIMIT is in seconds.
            if(durationLimit != 0)
            {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
            }

            startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }
        else
        {
            UnityPlayer.UnitySendMessage("CameraShotListener", "OnErrorEvent", "Camera Not Found");
            finish();
        }

    }

    //check to make sure the device has a camera
    private static boolean checkCameraHardware(Context context)
    {
        // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
        // counts as having none.
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            Log.d(LargeAndroidPlugin.TAG,"===========CAMERA HARDWARE EXISTS!=============");
            return true;
        }
        else
        {
            return false;
        }
    }

    //location of file to store the image + video
    // null when getOutputMediaFile has made no file
    private Uri getOutputMediaFileUri(int fileType) {
        File mediaFile = getOutputMediaFile(fileType);
        if (mediaFile == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Uri.fromFile(mediaFile);
        }
        else
        {
            return Uri.fromFile(mediaFile);
        }
    }

    /**
     * Files go to <Pictures>/Pictures named IMG_yyyyMMdd_HHmmss.jpg or VID_yyyyMMdd_HHmmss.mp4;
     * two captures within the same second get the same name. Returns null after reporting an error
     * and finishing.
     */
    private File getOutputMediaFile(int type){

        // get the path to the Pictures directory
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath(), "Pictures");
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){

                Log.d(LargeAndroidPlugin.TAG,"===========ERROR MAKING DIRECTORY!!!!=============");
                UnityPlayer.UnitySendMessage("CameraShotListener", "OnErrorEvent", "Error in creating directory");
                finish();
                return null;
            }
        }

        // Create a media file name by timestamp so it is unique
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if(type == MEDIA_TYPE_IMAGE)
        {
            //create an image file
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
            Log.d(LargeAndroidPlugin.TAG,"===========MEDIA FILE LOCATION!!============= " + mediaFile);

        } else if(type == MEDIA_TYPE_VIDEO) {
            //create a video file
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            UnityPlayer.UnitySendMessage("CameraShotListener", "OnErrorEvent", "Incorrect media type");
            finish();
            return null;
        }
        return mediaFile;

    }

    /**
     * If the path cannot be read, the error is sent and the activity finishes without handling the
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String fileAddress = "";
        try {
            fileAddress = fileUri.getPath();
        }
        catch (Exception e)
        {
            Log.d(LargeAndroidPlugin.TAG,"OPENING CAMERA FAILED 2" + e.getMessage());
            UnityPlayer.UnitySendMessage("CameraShotListener", "OnErrorEvent", e.getMessage());
            finish();
            return;
        }
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Image captured and saved to fileUri specified in the Intent
                UnityPlayer.UnitySendMessage("CameraShotListener", "OnImageSuccess", fileAddress);
                // Scanning makes the new file visible to MediaStore queries such as the gallery.
                scanFile(fileAddress);
            } else if (resultCode == RESULT_CANCELED) {
                // User cancelled the image capture
                UnityPlayer.UnitySendMessage("CameraShotListener", "OnImageCancelled", "Cancelled");
            } else {
                // Image capture failed, advise user
                UnityPlayer.UnitySendMessage("CameraShotListener", "OnErrorEvent", "Failed");
            }
        }
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Video captured and saved to fileUri specified in the Intent
                UnityPlayer.UnitySendMessage("CameraShotListener", "OnVideoSuccess", fileAddress);
                scanFile(fileAddress);
            } else if (resultCode == RESULT_CANCELED) {
                UnityPlayer.UnitySendMessage("CameraShotListener", "OnVideoCancelled", "Cancelled");
            } else {
                UnityPlayer.UnitySendMessage("CameraShotListener", "OnErrorEvent", "Failed");
            }
        }
        // Every result ends this activity, returning to the Unity activity.
        finish();
    }

    private void scanFile(String path) {
        MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[] { path },
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }
}
