/*
 * Tests the plug-in's image turning and copying on JPEGs built on the spot, each with a chosen
 * size and EXIF orientation tag. Only the stored width and height are read back, so a quarter turn
 * shows as swapped numbers.
 */
package fenlevo.largeandroidplugin;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

public class ImageEditorTest extends UnityTestBase {

    /**
     * Writes a blank JPEG, then sets the EXIF tag on the saved file. The orientation goes in as a
     * string because ExifInterface stores its attributes as text.
     */
    private String image(String name, int width, int height, String exifOrientation) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
        exif.saveAttributes();
        return file.getPath();
    }

    private static String size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    @Test
    public void orientationFollowsExifOrUnity() throws Exception {
        String exifTurned = image("exif.jpg", 40, 20, "" + ExifInterface.ORIENTATION_ROTATE_90);
        LargeAndroidPlugin.correctImageOrientationUnity(exifTurned, "None", 0);
        // With Unity orientation "None" the 90-degree EXIF tag is applied, so 40x20 becomes 20x40.
        assertEquals("20x40", size(exifTurned));

        String unityUpsideDown = image("unity.jpg", 40, 20, "" + ExifInterface.ORIENTATION_ROTATE_90);
        LargeAndroidPlugin.correctImageOrientationUnity(unityUpsideDown, "LandscapeRight", 0);
        // With "LandscapeRight", the same tag leaves the image at 40x20.
        assertEquals("40x20", size(unityUpsideDown));
    }

    @Test
    public void retreiveImageSavesAnUprightScaledCopy() throws Exception {
        String photo = image("photo.jpg", 400, 200, "" + ExifInterface.ORIENTATION_ROTATE_270);
        String cache = new File(context.getCacheDir(), "cache.png").getPath();
        LargeAndroidPlugin.retreiveImage("obj", "fn", photo, cache, 100, 90);
        assertEquals("obj.fn: " + cache, lastMessage());
        // 400x200 tagged 270 degrees is upright at 200x400. Shrinking the longer side to 100
        // divides both sides by 4, which gives 50x100.
        assertEquals("50x100", size(cache));

        String small = image("small.jpg", 30, 10, "" + ExifInterface.ORIENTATION_NORMAL);
        LargeAndroidPlugin.retreiveImage("obj", "fn", small, cache, 100, 90);
        // A 30x10 image that already fits within 100 is copied at its own size, not enlarged.
        assertEquals("30x10", size(cache));

        // Nothing is sent for a file that is no image, or a copy that cannot be saved.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Counted once Robolectric's decoder refuses invalid data, so the text file below decodes
        // to nothing.
        int sent = messages().size();
        File notes = new File(context.getCacheDir(), "notes.jpg");
        Files.write(notes.toPath(), "not an image".getBytes());
        LargeAndroidPlugin.retreiveImage("obj", "fn", notes.getPath(), cache, 100, 90);
        // The target lies under cache.png, which is a file, so the copy cannot be written there.
        LargeAndroidPlugin.retreiveImage("obj", "fn", small, cache + "/no.png", 100, 90);
        assertEquals(sent, messages().size());
    }
}
