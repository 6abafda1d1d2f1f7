/*
 * Runs as a short-lived activity that LargeAndroidPlugin.requestPermission starts. onCreate reads
 * the comma list of permissions and the Unity callback target from the intent extras, then asks
 * the system for those permissions. onRequestPermissionsResult sends the answer to Unity through
 * UnitySendMessage and closes the activity. The callback names are stored in fields so the second
 * call can use what the first one read.
 */
package fenlevo.largeandroidplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;

/**
 * Presents a window for the permissions we ask for.
 */
public class Permission_Result extends Activity {
    /**
     * The request and the result use this same code, and a result that carries any other code
     * sends nothing to Unity.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private GoogleApiClient client;
    private String callbackGameObject;
    private String callbackFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the permissionStr extra is missing, split throws, the error is logged and the
        // activity closes before any dialog is shown.
        try
        {
        Intent intent = getIntent();
        String permissionStr = intent.getStringExtra("permissionStr");
        callbackGameObject = intent.getStringExtra("callbackGameObject");
        callbackFunction = intent.getStringExtra("callbackFunction");

        //ask for permission for android version 6.0 and above
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            Log.d(LargeAndroidPlugin.TAG, "==================GOT HERE WOOO 3================== "+ permissionStr);
            // The dialog asks for each permission in the comma list.
            ActivityCompat.requestPermissions(this, permissionStr.split(","),
                    PERMISSION_REQUEST_CODE);
        }

        }
        catch(Exception e)
        {
            Log.d(LargeAndroidPlugin.TAG, "Opperation Failed "+e.getMessage());
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]  grantResults) {
        Log.d(LargeAndroidPlugin.TAG, "Answering permission request");
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay!
                    Log.d(LargeAndroidPlugin.TAG, "permission granted " + callbackGameObject + " , " + callbackFunction);
                    UnityPlayer.UnitySendMessage(callbackGameObject, callbackFunction, "permission granted");

                } else {

                    // permission denied, boo!
                    Log.d(LargeAndroidPlugin.TAG, "permission not granted");
                    UnityPlayer.UnitySendMessage(callbackGameObject, callbackFunction, "permission not granted");
                }
            }
        }
        // The activity finishes after every result, whatever its request code.
        finish();
    }

}
