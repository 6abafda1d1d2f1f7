/*
 * Checks notifications scheduled through AlarmManager and pushed through Firebase messaging. Tests
 * read the next scheduled alarm, fire its PendingIntent by hand, then look at what
 * NotificationManager holds or which service started. The target helper tells which activity a
 * notification opens, from the intent saved in its content PendingIntent.
 */
package fenlevo.largeandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends UnityTestBase {

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    private NotificationManager notifications() {
        return context.getSystemService(NotificationManager.class);
    }

    private static String target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void repeatingNotificationShowsWhenItsAlarmFires() throws Exception {
        // Read before scheduling, since the alarm is expected 1000 ms after this elapsed-realtime
        // reading.
        long now = SystemClock.elapsedRealtime();
        LargeAndroidPlugin.createAndroidNotification(7, 1000, "Title", "Body", "Ticker", android.R.drawable.star_on, 0,
                Color.BLUE, "news", "News", NotificationManager.IMPORTANCE_HIGH, 0, "", "");
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(now + 1000, alarm.getTriggerAtMs());
        // The alarm repeats every 30000 ms, a value that none of the call's arguments carries.
        assertEquals(30000L, alarm.getIntervalMs());

        alarm.operation.send();
        // Called only to idle the main looper, so the broadcast sent above is handled before the
        // notification is read.
        messages();
        // The notification is stored under 7, the id passed first to createAndroidNotification.
        Notification shown = shadowOf(notifications()).getNotification(7);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("news", shown.getChannelId());
        assertEquals("News", notifications().getNotificationChannel("news").getName());
        // Tapping it opens LargeAndroidPlugin; channel "news" was created with the given name.
        assertEquals(LargeAndroidPlugin.class.getName(), target(shown));
    }

    @Test
    public void messageListenerAlarmStartsTheService() throws Exception {
        LargeAndroidPlugin.startMessageListener();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The listener alarm repeats every fifteen minutes, and firing it starts MessageListener.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        alarm.operation.send();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MessageListener.class.getName(), started.getComponent().getClassName());
        // Android creates the service through its no-argument constructor.
        Robolectric.buildService(MessageListener.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void pushShowsTheMessageAndOpensUnity() {
        Bundle data = new Bundle();
        // The keys follow the form Firebase uses for a notification payload, which RemoteMessage
        // reads back as title and body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Hello");
        data.putString("gcm.n.body", "World");
        Robolectric.buildService(PushNotificationReciever.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", shown.extras.getString(Notification.EXTRA_TEXT));
        // Only the channel's presence is checked; the test does not fix its id.
        assertTrue(shown.getChannelId() != null);
        // A pushed notification opens UnityPlayerNativeActivity, not LargeAndroidPlugin.
        assertEquals(UnityPlayerNativeActivity.class.getName(), target(shown));
    }
}
