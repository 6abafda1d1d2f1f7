package fenlevo.largeandroidplugin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

/**
 * Schedules repeating notifications with AlarmManager; the alarm's broadcast comes back here and
 * shows the notification that it carries.
 */
public class UnityNotificationManager extends BroadcastReceiver {

    /**
     * The first alarm fires timeToTrigger milliseconds from now, then every repeatInterval
     * milliseconds. One alarm per id: a later call with the same id replaces the earlier one.
     */
    public void SetRepeatingNotification(int id, long timeToTrigger, String title, String message, String ticker, long repeatInterval, int smallIcon, int largeIcon, int colour, String channelID, String channelName, int importance, String soundPath, String largeIconPath)
    {
        Context context = LargeAndroidPlugin.getAppContext();
        Intent intent = new Intent(context, UnityNotificationManager.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("ticker", ticker);
        intent.putExtra("smallIcon", smallIcon);
        intent.putExtra("largeIcon", largeIcon);
        intent.putExtra("colour", colour);
        intent.putExtra("channelID", channelID);
        intent.putExtra("channelName", channelName);
        intent.putExtra("importance", importance);
        intent.putExtra("soundPath", soundPath);
        intent.putExtra("largeIconPath", largeIconPath);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeToTrigger, repeatInterval, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String soundPath = intent.getStringExtra("soundPath");
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = intent.getStringExtra("channelID");
            NotificationChannel channel = new NotificationChannel(channelID, intent.getStringExtra("channelName"), intent.getIntExtra("importance", NotificationManager.IMPORTANCE_DEFAULT));
            if (soundPath != null && !soundPath.isEmpty()) {
                channel.setSound(Uri.parse(soundPath), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelID);
        } else {
            builder = new Notification.Builder(context);
            if (soundPath != null && !soundPath.isEmpty()) {
                builder.setSound(Uri.parse(soundPath));
            }
        }

        String largeIconPath = intent.getStringExtra("largeIconPath");
        Bitmap largeIcon = largeIconPath != null && !largeIconPath.isEmpty()
                ? BitmapFactory.decodeFile(largeIconPath)
                : BitmapFactory.decodeResource(context.getResources(), intent.getIntExtra("largeIcon", 0));
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        // A tap opens the app's launcher activity, Unity's.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setTicker(intent.getStringExtra("ticker"))
                .setSmallIcon(intent.getIntExtra("smallIcon", 0))
                .setColor(intent.getIntExtra("colour", 0))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, 0));
        notificationManager.notify(intent.getIntExtra("id", 0), builder.build());
    }
}
