package fenlevo.largeandroidplugin;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotificationReciever extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LargeAndroidPlugin.TAG, "===================PUSH NOTIFICATION RECIEVED!!!=====================");

        Class unityClass = null;
        try {
            // Looked up by name, so there is no compile-time dependency. If the class is absent,
            // the stack trace is printed and unityClass stays null.
            unityClass = Class.forName("com.unity3d.player.UnityPlayerNativeActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent =  new Intent(getApplicationContext(), unityClass);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

    }
}
