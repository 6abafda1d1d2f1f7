/*
 * Calls the plug-in's static entry points one by one against Robolectric's shadows, as Unity would
 * call them. Each test then checks what reached Unity as logged messages, or what Android was
 * asked to do: started intents, toasts and content inserts. Some tests check the value that came
 * back instead. Every test starts from the activity launched by the base class.
 */
package fenlevo.largeandroidplugin;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class LargeAndroidPluginTest extends UnityTestBase {

    @Test
    public void launcherStartsThePlugin() {
        // The package's launch intent resolves to LargeAndroidPlugin. Launching it leaves the
        // application context in the plug-in's static field and the activity as Unity's current
        // one.
        assertEquals(LargeAndroidPlugin.class.getName(), launchIntent.getComponent().getClassName());
        assertSame(activity.getApplicationContext(), LargeAndroidPlugin.context);
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void toastsShowTheText() {
        LargeAndroidPlugin.makeToast("short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        LargeAndroidPlugin.makeLongToast("long");
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void loginStoresSessionAndToken() {
        LargeAndroidPlugin.login("session", "token");
        assertEquals("session", LargeAndroidPlugin.apkSession);
        assertEquals("token", LargeAndroidPlugin.authorizationToken);
    }

    @Test
    public void permissionsAreGrantedAtOnceOrAskedForAsListed() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(LargeAndroidPlugin.hasPermission(CAMERA));
        // CAMERA is granted beforehand, so the request answers at once and no activity is started.
        LargeAndroidPlugin.requestPermission(CAMERA, "obj", "fn");
        assertEquals(Arrays.asList("obj.fn: permission granted"), messages());
        assertNull(nextStarted());

        // Adding a second permission that is not granted starts Permission_Result instead. The
        // comma-separated list is asked for in the given order, CAMERA included though it is
        // already granted.
        LargeAndroidPlugin.requestPermission(CAMERA + "," + WRITE_EXTERNAL_STORAGE, "obj", "fn");
        Permission_Result asking = Robolectric.buildActivity(Permission_Result.class, nextStarted()).setup().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, asked);
        // Denying every entry sends "permission not granted" and ends the asking activity. The
        // request code 0 is chosen by the test.
        asking.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("obj.fn: permission not granted", lastMessage());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void audioListSendsWavAndMp3TracksOnly() {
        String[] columns = {"_id", "artist", "title", "_data", "_display_name", "duration", "mime_type"};
        // Three rows are served as the media store's answer; the null type makes getType give null
        // for any URI.
        MediaProvider.serve(null, columns,
                new Object[]{1, "Band", "Song", "/music/song.mp3", "song.mp3", 3000, "audio/mpeg"},
                new Object[]{2, "Band", "Song transcode", "/music/t.wav", "t.wav", 2000, "audio/x-wav"},
                new Object[]{3, "Band", "Other", "/music/other.ogg", "other.ogg", 1000, "audio/ogg"});
        LargeAndroidPlugin.retrieveAudio("obj", "fn");
        // Only the mp3 row comes back, with its first six columns joined by '|' and no MIME type.
        // The ogg row and the row titled "Song transcode" are both left out.
        assertEquals(Arrays.asList("obj.fn: 1|Band|Song|/music/song.mp3|song.mp3|3000"), messages());
    }

    @Test
    public void videoInfoComesFromTheRetriever() throws Exception {
        String path = "/sdcard/DCIM/clip.mp4";
        // Width, height and duration are registered under the URI made from the path, and rotation
        // under the plain path string. The shadow answers only for a matching data source, so each
        // key must sit where its getter looks.
        DataSource byUri = DataSource.toDataSource(context, Uri.parse(path));
        ShadowMediaMetadataRetriever.addMetadata(byUri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(byUri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(byUri, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // Size comes back as "width,height" text, and length as milliseconds in a long.
        assertEquals("1920,1080", LargeAndroidPlugin.getVideoSize(path));
        assertEquals(15000L, LargeAndroidPlugin.getVideoLength(path));
        assertEquals(90, LargeAndroidPlugin.getVideoRotation(path));
    }

    @Test
    public void saveMediaFileWritesTheBytesToDcimCamera() throws Exception {
        LargeAndroidPlugin.SaveMediaFile("shot.png", new byte[]{1, 2, 3}, "image/png");
        ContentValues values = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/Camera", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("shot.png", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The PNG lands in the images collection and the MP4 in the video one. The shadow resolver
        // numbers inserts in order, so the second insert gets id 2.
        InputStream in = context.getContentResolver().openInputStream(Uri.parse("content://media/external/images/media/1"));
        assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        LargeAndroidPlugin.SaveMediaFile("clip.mp4", new byte[]{4, 5}, "video/mp4");
        in = context.getContentResolver().openInputStream(Uri.parse("content://media/external/video/media/2"));
        assertArrayEquals(new byte[]{4, 5}, in.readAllBytes());
    }

    @Test
    public void shareOpensAChooserForSend() {
        LargeAndroidPlugin.share("image/png", "/sdcard/a.png", "Look", "Subject");
        // share starts SharingActivity, which on creation starts a chooser for a result.
        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, nextStarted()).setup().get();
        Intent chooser = shadowOf(sharing).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Subject", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/a.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void settingsScreensOpen() {
        LargeAndroidPlugin.askToEnableLocation();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        LargeAndroidPlugin.openAppPermissions();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is addressed by "package:" plus the app's package name.
        assertEquals("package:fenlevo.largeandroidplugin", details.getDataString());
    }
}
