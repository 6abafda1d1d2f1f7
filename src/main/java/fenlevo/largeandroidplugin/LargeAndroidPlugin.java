package fenlevo.largeandroidplugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unity's entry activity. The static methods are called from Unity and reach the running activity
 * through UnityPlayer.currentActivity.
 */
public class LargeAndroidPlugin extends UnityPlayerActivity {
    String path = "";

    /**
     * Set in onCreate. getVideoSize, getVideoLength and SaveMediaFile use it, so they need the
     * activity to have been created first.
     */
    public static Context context;

    /**
     * Same object name that openGallery writes into its bundle.
     */
    public static final String CallbackGameObject = "platform";

    public static String TAG = "Unity";

    public static String apkSession;
    public static String authorizationToken;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Activity created!!!! "+getTaskId());
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    /** Makes a toast with the text given
     *
     * @param text The text to be display
     */
    public static void makeToast(final String text)
    {
        // Toasts need a Looper thread, so the call is posted to the UI thread. Callers may be on
        // Unity's own thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(),text,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Makes a long toast with the text given
     *
     * @param text The text to be display
     */
    public static void makeLongToast(final String text)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(),text,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores the apkSession and authorization token.
     * @param apkSession The session string
     * @param authorizationToken The authorization token
     */
    public static void login(String apkSession, String authorizationToken)
    {
        LargeAndroidPlugin.apkSession = apkSession;
        LargeAndroidPlugin.authorizationToken = authorizationToken;
    }

    /**
     * The current unity activity, basically just a more verbose way of
     * calling UnityPlayer.currentActivity.
     * @return The current activity
     */
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }


    /**
     * Request the passed in permissions if not granted.
     * @param permissionStr A comma separated list of permissions that are to be granted.
     * @param callbackGameObject The Unity object to send the result to
     * @param callbackFunction The function on the Unity object that receives the result
     */
    public static void requestPermission(final String permissionStr, String callbackGameObject, String callbackFunction) {
        //an array of all the permissions we want.
        String[] permissions = permissionStr.split(",");

        //are all the permissions granted
        boolean allPermissionsGranted = true;
        // Entries are used exactly as split, so the list must have no spaces around the commas.
        // The loop stops at the first permission not yet granted.
        for(String permission : permissions)
        {
            Log.d(TAG, "ASKING FOR PERMISSION "+permission);
            if(!hasPermission(permission)) {allPermissionsGranted = false; break;}
        }

        //if they are just return okay to Unity
        if(allPermissionsGranted)
        {
            // Same reply string Permission_Result sends on a grant, so Unity handles both paths
            // alike.
            UnityPlayer.UnitySendMessage(callbackGameObject,callbackFunction,"permission granted");
            return;
        }

        final Activity act = getUnityActivity();

        //Otherwise send the request
            act.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // Permission_Result receives the whole comma list and replies to the same
                    // callback object and function.
                    Intent myIntent = new Intent(act, Permission_Result.class);
                    Bundle b = new Bundle();
                    b.putString("permissionStr", permissionStr);
                    b.putString("callbackGameObject", callbackGameObject);
                    b.putString("callbackFunction", callbackFunction);
                    myIntent.putExtras(b);
                    act.startActivity(myIntent);
                }
            });
    }

    /**
     * Check if the current app has the specified permission
     * Is tested on API version 23 and above when this is a defined permission;
     * @param permissionStr A specified permission
     * @return True once granted.
     */
    public static boolean hasPermission(String permissionStr)
    {
        Log.d(TAG, "SDK VERSION: "+Build.VERSION.SDK_INT+" permission ask: "+permissionStr);

        //Must already have the permissions granted on the previous version
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return true;

        // On the application context this checks this app's own grant.
        boolean permissionGranted = UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permissionStr) == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "Permission already granded: "+permissionGranted);

        return permissionGranted;
    }

    /**
     * Schedules a repeating notification through UnityNotificationManager.
     */
    public static void createAndroidNotification( int notificationID, long timeToTrigger, String title, String messageText, String ticker, int smallIcon, int largeIcon, int colour, String channelID, String channelName, int importance, int visibility, String soundPath, String largeIconPath)
    {
        UnityNotificationManager notificationManager = new UnityNotificationManager();
        // Each call builds a new UnityNotificationManager. The 30000L argument is fixed here
        // rather than taken from the caller.
        notificationManager.SetRepeatingNotification(notificationID,timeToTrigger,title,messageText,ticker, 30000L, smallIcon, largeIcon, colour, channelID, channelName, importance, soundPath, largeIconPath);

    }


    /**
     * Calls the android gallery with the {@see GalleryLoader} activity so we get a callback when
     * the image is received.
     */
    public static void openGallery(String galleryType)
    {
        final Activity act= UnityPlayer.currentActivity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Callback names are fixed. Unity must expose these three functions on the
                // "platform" object.
                Intent galleryIntent = new Intent(act, GalleryLoader.class);
                Log.d(TAG, "start gallery loader from large plugin");
                Bundle b = new Bundle();
                b.putString( "callbackGameObject", "platform");
                b.putString("imageCallbackFunction", "OpenImageGalleryCallback");
                b.putString("videoCallbackFunction", "OpenVideoGalleryCallback");
                b.putString("failureCallbackFunction", "GalleryFailureCallback");
                b.putString("galleryType", galleryType);
                galleryIntent.putExtras(b);
                act.startActivity(galleryIntent);
            }
        });
    }

    /**
     * Opens up a file dialog to select an audio file, retrieves the file once selected
     * @param callbackGameObject The name of the unity object to send the callback to
     * @param callbackFunction The name of the function to call once the audio is received
     */
    public static void retrieveAudio(final String callbackGameObject, final String callbackFunction)
    {
        final Activity act= UnityPlayer.currentActivity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new AudioLoader is made for each call, on the UI thread, and handed the
                // activity.
                AudioLoader audioLoader = new AudioLoader();
                audioLoader.retrieveAudio(callbackGameObject,callbackFunction ,act);

            }
        });
    }

    //Allows us to periodically check if we have got new messages
    public static void startMessageListener()
    {
        //intent to the message listener class
        Intent intent = new Intent(getAppContext(), MessageListener.class);
        /* Пендинг интент для вызова сервиса в контексте
            текущей активности */
        PendingIntent pendingIntent = PendingIntent.getService(getAppContext(), 0, intent, 0);
        /* Используем AlramManager для задания времени первого
         и последующих запусков */
        AlarmManager alarmManager = (AlarmManager)getAppContext()
                .getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent uses the same intent and request code 0 each time, so a repeat call
        // replaces the earlier alarm rather than adding one. It repeats every fifteen minutes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    /**
     * Gets the size of a video in the form width, height
     */
    public static String getVideoSize(String filePath) throws IOException {
        Uri path = Uri.parse(filePath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, path);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        retriever.release();
        // Result has the form "width,height", e.g. "1920,1080".
        return width + "," + height;
    }

    /**
     * Gets the length of a video
     */
    public static long getVideoLength(String filePath) throws IOException {
        Uri path = Uri.parse(filePath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, path);
        // Duration is in milliseconds. parseLong throws if the file reports no duration.
        long length = Long.parseLong(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        );
        retriever.release();
        return length;
    }

    public static int getVideoRotation(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Unlike the two methods above, this takes a plain file path, not a URI string.
        retriever.setDataSource(path);
        retriever.getFrameAtTime();
        // METADATA_KEY_VIDEO_ROTATION exists from API 17, and older devices report 0. The value is
        // in degrees, e.g. 90.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            retriever.release();
            return rotation;
        }
        retriever.release();
        return 0;
    }


    /**
     * Saves the data in the passed in array to a file named 'fileName' and of mimetype 'mimeType' in dcim/camera.
     * @param fileName The name of the file to be saved
     * @param data The data to store
     * @param mimeType The mimetype
     */
    public static void SaveMediaFile(String fileName, byte [] data, String mimeType) throws IOException {
        OutputStream fos;
        // For Android 10, contentReolver is recommended to use to store image file
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // Saves under DCIM/Camera, so "clip.mp4" becomes DCIM/Camera/clip.mp4. This matches
            // the folder the pre-Q branch writes to.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
            // The media store takes only video/* in the Video collection and image/* in Images.
            Uri collection = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri imageUri = resolver.insert(collection, contentValues);
            fos = resolver.openOutputStream(imageUri);
        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera";
            File dir = new File(imagesDir);
            // mkdir creates only the last folder, so DCIM itself must already exist.
            if(!dir.exists())
                dir.mkdir();

            Log.d(TAG, "Saving to location "+imagesDir+" , "+fileName+" , "+data.length);
            File image = new File(imagesDir, fileName);
            fos = new FileOutputStream(image);
        }
        // Both branches share this write, and the whole array is written in one call.
        try {
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Corrects the orientation of an image independently of the unity player.
     * Bitmaps cant be sent to Unity so this has to be done entirely from the java side.
     * Loads the image
     * @param path The path to the image which is to have its orientation corrected.
     * @param orientation The orientation from Unity, or "None" to use the exif data.
     * @param maxResolution The maximum resolution of the image editor.
     */
    public static void correctImageOrientationUnity(String path, String orientation, int maxResolution)
    {
        // A fresh ImageEditor per call, so maxResolution applies only to this call.
        new ImageEditor(maxResolution).correctImageOrientationUnity(path,orientation);
    }

    /**
     * Loads an image, corrects its orientation, scales it and saves it to tempCachePath on the UI thread.
     */
    public static void retreiveImage(final String callBackGameObject, final String callBackFunction, final String path, final String tempCachePath, final int maxResolution, final int quality)
    {
        // Posts to the UI thread, and ImageEditor.retreiveImage posts again. Since that second
        // post is made from the UI thread, runOnUiThread runs it at once.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ImageEditor(maxResolution).retreiveImage(callBackGameObject,callBackFunction,path,tempCachePath,quality);
            }
        });
    }

    /*
    Creates the shared instance of the class Capturing.
     */
    public static void createCameraInstance(){
        Log.d(TAG,"creating instance============================= ");
        // Replaces any existing shared instance.
        Capturing.instance = new Capturing();
    }


    /**
     Launches CameraCaptureActivity for the user to take a picture.
     */
    public static void launchCameraForImageCapture(){
        // The permission check is only logged. The camera launches either way.
        Log.d(TAG,"HAS PERMISSION?============================= "+hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        final Activity current = getUnityActivity();
        Intent intent =  new Intent(current, CameraCaptureActivity.class);
        // The "type" extra of "image" or "video" is what separates this from
        // launchCameraForVideoCapture, which also adds "time".
        intent.putExtra("type", "image");

        current.startActivity(intent);

    }

    /**
     Launches CameraCaptureActivity for the user to take a video with the given time limit.
     */
    public static void launchCameraForVideoCapture(int timeLimit){

        Activity current = getUnityActivity();
        Intent intent =  new Intent(current, CameraCaptureActivity.class);
        intent.putExtra("type", "video");
        intent.putExtra("time", timeLimit);

        current.startActivity(intent);
    }

    /**
     * Starts SharingActivity from the Unity activity with the sharing parameters.
     */
    public static void share(final String mediaType, final String uri, final String shareText, final String subject) {
        final Activity act= UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bundle keys must stay in step with those SharingActivity reads.
                Intent intent = new Intent(act, SharingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("URI", uri);
                bundle.putString("mediaType", mediaType);
                bundle.putString("subject", subject);
                bundle.putString("shareText", shareText);
                intent.putExtras(bundle);
                act.startActivity(intent);
            }
        });
    }

    public static void scaleVideo(String filePath, int width, int height, long maxDuration, String callbackGameObject, String callbackFunction, String completeFunction) {
        VideoEditor videoEditor = new VideoEditor();
        videoEditor.downScaleVideo(filePath, width, height, maxDuration, callbackGameObject, callbackFunction, completeFunction);
    }

    public static void scaleAudio(String filePath, float maxLength, String callbackGameObject, String callbackFunction, String completeFunction) {
        AudioEditor audioEditor = new AudioEditor();
        audioEditor.downScaleAudio(filePath, maxLength, callbackGameObject, callbackFunction, completeFunction);
    }

    /**
     * Only computes the destination path and replies at once. No transcoding happens here.
     */
    public static void getTranscodePath(String filePath, String suffix, String callbackGameObject, String callbackFunction) {
        VideoEditor videoEditor = new VideoEditor();
        String transcodePath = videoEditor.genDstPath(new File(filePath).getName(), suffix);
        UnityPlayer.UnitySendMessage(callbackGameObject,callbackFunction, transcodePath);
    }

    public static void askToEnableLocation() {
        // Opens system location settings. Nothing is reported back to Unity.
        Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        LargeAndroidPlugin.getUnityActivity().startActivity(locationSettingsIntent);
    }

    public static void openAppPermissions() {
        // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming this app.
        final Uri uri = Uri.fromParts("package",
                getUnityActivity().getPackageName(),
                null);
        Intent intent_app_permissions = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        getUnityActivity().startActivity(intent_app_permissions);
    }

}
