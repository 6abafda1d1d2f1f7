/*
 * Before each test, launches LargeAndroidPlugin through the package's launch intent. Helpers read
 * Unity messages and other logs back from Robolectric's log after running pending main-thread
 * work. They also pop started activities and serve fixed rows as the media store.
 */
package fenlevo.largeandroidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts LargeAndroidPlugin as Android starts the launcher, and reads what Unity is sent. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
    protected Context context;
    protected Intent launchIntent;
    protected LargeAndroidPlugin activity;

    @Before
    public void launch() {
        context = RuntimeEnvironment.getApplication();
        launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through its create and resume steps, as a real launch does.
        activity = Robolectric.buildActivity(LargeAndroidPlugin.class, launchIntent).setup().get();
    }

    /** Each UnitySendMessage so far, as "object.method: text". */
    protected static List<String> messages() {
        return logs(UnityPlayer.TAG);
    }

    protected static String lastMessage() {
        List<String> messages = messages();
        // Null when nothing has been sent yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    protected static List<String> logs(String tag) {
        // Runs work posted to the main looper first, so messages sent from posted tasks are logged
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    protected Intent nextStarted() {
        // Removes the intent from the shadow's queue, so each call returns the next one, or null
        // when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The media store as the system serves it: the rows and type that a test sets. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; serve fills these fields and
         * every instance reads them.
         */
        static MatrixCursor rows;
        static String type;

        static void serve(String type, String[] columns, Object[]... rows) {
            // Registers this class under the media store's authority, so MediaStore URIs reach it.
            // Each call replaces the rows and type set by the last one.
            Robolectric.setupContentProvider(MediaProvider.class, "media");
            MediaProvider.type = type;
            MediaProvider.rows = new MatrixCursor(columns);
            for (Object[] row : rows) {
                MediaProvider.rows.addRow(row);
            }
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same cursor, whatever the URI, projection, selection or order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return type; }
        // MediaStore.scanFile: the system answers a file's content URI.
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
