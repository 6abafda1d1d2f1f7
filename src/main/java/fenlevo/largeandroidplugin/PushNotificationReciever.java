/*
 * Shows a system notification for each Firebase message that reaches onMessageReceived, using the
 * title and body of the message's notification part. Tapping the notification opens the Unity
 * player activity, which is looked up by class name.
 */
package fenlevo.largeandroidplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotificationReciever extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LargeAndroidPlugin.TAG, "===================PUSH NOTIFICATION RECIEVED!!!=====================");

        Class unityClass = null;
        try {
            // If the lookup fails, the stack trace is printed, unityClass stays null and the
            // intent is still built with it.
            unityClass = Class.forName("com.unity3d.player.UnityPlayerNativeActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent =  new Intent(getApplicationContext(), unityClass);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        // Shows the message's notification; a tap opens Unity through the intent above.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel, and creating the channel again with
            // the same id makes no second one.
            notificationManager.createNotificationChannel(new NotificationChannel("push", "Push notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "push");
        } else {
            builder = new Notification.Builder(this);
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        builder.setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The fixed id 0 makes each new message replace the notification shown before it.
        notificationManager.notify(0, builder.build());

    }
}
