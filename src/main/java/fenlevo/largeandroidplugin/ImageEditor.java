package fenlevo.largeandroidplugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 *  Class that handles images for the unity activity
 */
public class ImageEditor {
    /**
     * Not read by any method here. Scaling works from the bitmap's own size.
     */
    int originalHeight;
    int originalWidth;

    /**
     * 0 means no scaling. A positive value caps the longer side while keeping the aspect ratio, so
     * 1024 turns a 4000x3000 image into 1024x768.
     */
    int resolution=0; //The maximum size in pixels of the largest dimension of the image

    /**
     * Create an image editor that does not scale images
     */
    public ImageEditor() { //no scaling
        resolution=0;
    }
    /**
     * Create an image editor that scales images
     */
    public ImageEditor(int resolution) {
        this.resolution = resolution;
    }

    /**
     * Returns EXIF orientation codes, not degrees, so the result can replace the EXIF tag. Any
     * other name gives 0, which leaves the image unrotated.
     */
    private int orientationToAngle(String orientation)
    {
        if(orientation.equals("Portrait")) return ExifInterface.ORIENTATION_ROTATE_90; // needs to be rotated by 90 degrees
        if(orientation.equals("LandscapeRight")) return  ExifInterface.ORIENTATION_ROTATE_180;// needs to be rotated by 180 degrees
        if(orientation.equals("PortraitUpsideDown"))return  ExifInterface.ORIENTATION_ROTATE_270;//needs to be rotated by 270 degrees
        return 0;
    }


    /**
     * Corrects the orientation of an image independently of the unity player.
     * Bitmaps cant be sent to Unity so this has to be done entirely from the java side.
     * Loads the image
     * @param path The path to the image which is to have its orientation corrected.
     * @param orientation The orientation from Unity, or "None" to use the exif data.
     */
    public void correctImageOrientationUnity(String path, String orientation){
        // The corrected image overwrites the source file in place at quality 100. A missing file,
        // or one that cannot be decoded, is only logged and left as it is.
        File imgFile = new  File(path);
        if(imgFile.exists()) {
            Bitmap bitmap = correctImageOrientation(path,orientation);
            if(bitmap != null) saveBitmapToFile(bitmap, path,100);
        }
        else{
            Log.d(LargeAndroidPlugin.TAG, "File "+path+" not found");
        }
    }

    /*
    Gets the orientation of a bitmap from its exif data tag (if it has one) and corrects it.
    The string orientation is Portrait, LandscapeRight or PortraitUpsideDown and is from
     unity.
     */
    private Bitmap correctImageOrientation(String path, String orientation){
        // Returns null, after logging why, if the file cannot be decoded, or reading the EXIF data
        // or building the rotated bitmap throws.
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        try {
            // A Unity orientation overrides the file's EXIF tag, and only "None" keeps the EXIF
            // value. Mirrored EXIF values match no case below and stay at angle 0.
            int orient = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            if(!"None".equals(orientation)){
                orient = orientationToAngle(orientation);
            }
            int angle = 0;
            if(orient == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            }
            else if(orient == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            }
            else if(orient == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

            Matrix mat = new Matrix();
            // At angle 0 this still yields a copy, unrotated. At 90 and 270 the width and height
            // of the result swap.
            if(angle != 0) mat.preRotate(angle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
        } catch (Exception e) {
            Log.d(LargeAndroidPlugin.TAG, "Rotation Error: " + e.toString());
            return null;
        }
    }

    /**
     * Scales a bitmap to the chosen scaled resolution
     */
    private Bitmap scaleBitmap(Bitmap bitmap)
    {
        if(resolution==0) return bitmap; //no scaling
        // Multiplying before dividing keeps integer precision, so 3000*1024/4000 gives 768. Square
        // images get resolution x resolution.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int newHeight; int newWidth;
        newWidth = newHeight = resolution;
        //check both tall and wide images
        if(height>width) newWidth = width*newHeight/height;
        else if(height<width) newHeight = height*newWidth/width;
        //Don't downscale if it isnt needed
        if(bitmap.getWidth() > newWidth || bitmap.getHeight() > newHeight)
        {
            // Only shrinks. An image already within the target is returned as is and never
            // enlarged. Filtering is off.
            bitmap = Bitmap.createScaledBitmap(bitmap,newWidth,newHeight,false);
        }

        Log.d(LargeAndroidPlugin.TAG, "==========================Size of bitmap============================= "+bitmap.getRowBytes()* bitmap.getHeight());
        return bitmap;
    }

    /**
     * Loads a bitmap image from the phone, Unity cant do this.
     * Is run on the UIThread.
     * @param callBackGameObject The name of the Unity gameObject that we want to notify
     * @param callBackFunction The attached function on the gameObject that will receive the path of the saved image
     * @param path The absolute path to the image on the phone
     */
    public void retreiveImage(final String callBackGameObject, final String callBackFunction, final String path, final String tempCachePath, final int quality)
    {
        // Decoding, scaling and saving all run on the UI thread. Unity is sent tempCachePath, not
        // the source path, and gets no message when the file is missing or cannot be decoded or
        // saved.
        LargeAndroidPlugin.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //decode it from the file
                File f=new  File(path);
                if(f.exists()) {
                    Bitmap bitmap = correctImageOrientation(f.getAbsolutePath(),"None");
                    if(bitmap == null) return;
                    bitmap= scaleBitmap(bitmap);
                    if(saveBitmapToFile(bitmap, tempCachePath, quality))
                        UnityPlayer.UnitySendMessage(callBackGameObject,callBackFunction,tempCachePath);
                }
                else{
                    Log.d(LargeAndroidPlugin.TAG, "File "+path+" not found");
                }
            }
        });
    }

    /*
    Saves a bitmap to a file, and answers whether it was saved
     */
    private boolean saveBitmapToFile(Bitmap bitmap, String path, int quality) {
        try {
            // Compressing into memory first means the target file is only opened, and truncated,
            // after compression has succeeded.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, buf);
            buf.flush();
            buf.close();
            FileOutputStream fos = new FileOutputStream(new File(path));
            buf.writeTo(fos);
            fos.close();
            return true;

        } catch (Exception e)
        {
            Log.d(LargeAndroidPlugin.TAG,"Compression Error: "+e.toString());
            return false;
        }
    }
}
