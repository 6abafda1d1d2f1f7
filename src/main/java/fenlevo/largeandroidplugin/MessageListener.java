/*
 * Runs as a background intent service that the repeating alarm in LargeAndroidPlugin starts, and
 * it sends one local broadcast for each intent it handles.
 */
package fenlevo.largeandroidplugin;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class MessageListener extends IntentService{

    public MessageListener()
    {
        // The system creates the service through this no-argument constructor, and the name labels
        // its worker thread.
        super("MessageListener");
    }

    public MessageListener(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent notificationSend = new Intent(LargeAndroidPlugin.getAppContext(), UnityNotificationManager.class);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notificationSend);
    }
}
