package fenlevo.largeandroidplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The activities that the plug-in starts, the dialog and the sensors. */
public class ActivitiesTest extends UnityTestBase {

    /** Opens the gallery, answers the picker as the system would, and gives the reply to Unity. */
    private String pick(String type, int result, String path) {
        LargeAndroidPlugin.openGallery("image/* video/*");
        GalleryLoader loader = Robolectric.buildActivity(GalleryLoader.class, nextStarted()).setup().get();
        Intent chooser = shadowOf(loader).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertArrayEquals(new String[]{"image/*", "video/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        MediaProvider.serve(type, new String[]{MediaStore.Images.Media.DATA}, new Object[]{path});
        shadowOf(loader).receiveResult(chooser, result,
                result == Activity.RESULT_OK ? new Intent().setData(Uri.parse("content://media/external/file/1")) : null);
        assertTrue(loader.isFinishing());
        return lastMessage();
    }

    @Test
    public void galleryReportsImageVideoOrFailure() throws Exception {
        assertEquals("platform.OpenImageGalleryCallback: /sdcard/a.png", pick("image/png", Activity.RESULT_OK, "/sdcard/a.png"));
        assertEquals("platform.OpenVideoGalleryCallback: /sdcard/b.mp4", pick("video/mp4", Activity.RESULT_OK, "/sdcard/b.mp4"));
        assertEquals("platform.GalleryFailureCallback: The file you tried to upload was not compatible with this application",
                pick(null, Activity.RESULT_CANCELED, null));
        // Without a path, the content is copied whole, though the stream gives it in parts.
        shadowOf(context.getContentResolver()).registerInputStream(Uri.parse("content://media/external/file/1"),
                new SequenceInputStream(new ByteArrayInputStream(new byte[]{1, 2}), new ByteArrayInputStream(new byte[]{3})));
        File copy = new File(context.getExternalFilesDir(null), "temp.mp4");
        assertEquals("platform.OpenVideoGalleryCallback: " + copy, pick("video/mp4", Activity.RESULT_OK, null));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }

    /** Starts CameraCaptureActivity as the plug-in does and answers the camera app. */
    private String capture(boolean camera, boolean video, int result, String action) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        MediaProvider.serve(null, new String[0]);
        if (video) {
            LargeAndroidPlugin.launchCameraForVideoCapture(10);
        } else {
            LargeAndroidPlugin.launchCameraForImageCapture();
        }
        CameraCaptureActivity activity = Robolectric.buildActivity(CameraCaptureActivity.class, nextStarted()).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (action == null) {
            return lastMessage();
        }
        assertEquals(action, started.intent.getAction());
        assertEquals(video ? 10 : 0, started.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        shadowOf(activity).receiveResult(started.intent, result, null);
        assertTrue(activity.isFinishing());
        return lastMessage().replaceFirst(": /\\S+/Pictures/Pictures/(IMG|VID)_\\d{8}_\\d{6}\\.(jpg|mp4)$", ": <$1 file>");
    }

    @Test
    public void cameraReportsPhotoVideoCancelOrNoCamera() {
        assertEquals("CameraShotListener.OnImageSuccess: <IMG file>",
                capture(true, false, Activity.RESULT_OK, MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals("CameraShotListener.OnVideoSuccess: <VID file>",
                capture(true, true, Activity.RESULT_OK, MediaStore.ACTION_VIDEO_CAPTURE));
        assertEquals("CameraShotListener.OnVideoCancelled: Cancelled",
                capture(true, true, Activity.RESULT_CANCELED, MediaStore.ACTION_VIDEO_CAPTURE));
        assertEquals("CameraShotListener.OnErrorEvent: Camera Not Found", capture(false, false, 0, null));
    }

    @Test
    public void cameraRecreatedWhileOpenWaitsForItsResult() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MediaProvider.serve(null, new String[0]);
        LargeAndroidPlugin.launchCameraForImageCapture();
        ActivityController<CameraCaptureActivity> camera = Robolectric.buildActivity(CameraCaptureActivity.class, nextStarted()).setup();
        Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        camera.recreate();
        // Only Unity's start of this activity is left: no second camera was opened.
        assertNull(shadowOf(camera.get()).getNextStartedActivityForResult().intent.getAction());
        shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(lastMessage(), lastMessage().matches("CameraShotListener.OnImageSuccess: /\\S+/Pictures/IMG_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void cameraReportsAFolderThatCannotBeMade() throws Exception {
        // A link to nowhere stands for a folder that cannot be made, as without storage rights.
        Files.createSymbolicLink(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Pictures").toPath(), new File("nowhere").toPath());
        assertEquals("CameraShotListener.OnErrorEvent: Error in creating directory", capture(true, false, 0, null));
    }

    @Test
    public void dialogReportsTheButtonPressed() {
        DialogMessage.sendMessage("Quit?", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Game Master.messageHandler: True", lastMessage());
        DialogMessage.sendMessage("Quit?", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Game Master.messageHandler: False", lastMessage());
    }

    @Test
    public void sensorsAnswerTheirFactsAndValues() {
        SensorManager manager = context.getSystemService(SensorManager.class);
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setMinDelay(5000);
        shadowOf(manager).addSensor(accelerometer);
        SensorClass sensors = new SensorClass(activity);
        assertTrue(sensors.isSensorAvailable(SensorClass.TYPE_ACCELEROMETER));
        assertTrue(sensors.isSensorAvailable(SensorClass.TYPE_AMBIENT_TEMPERATURE));
        assertEquals(false, sensors.isSensorAvailable(SensorClass.TYPE_LIGHT));
        assertEquals(5000, sensors.getMinDelay(SensorClass.TYPE_ACCELEROMETER));
        assertEquals(false, sensors.ActivateSensor(SensorClass.TYPE_LIGHT, SensorManager.SENSOR_DELAY_GAME));
        assertTrue(sensors.ActivateSensor(SensorClass.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME));
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{1, 2, 3}).build());
        assertTrue(sensors.gotFirstValue(SensorClass.TYPE_ACCELEROMETER));
        assertEquals(3f, sensors.getValueZ(SensorClass.TYPE_ACCELEROMETER), 0);
        assertEquals(false, sensors.orientationAvailable());
        assertTrue(sensors.DeactivateSensor(SensorClass.TYPE_ACCELEROMETER));
    }
}
