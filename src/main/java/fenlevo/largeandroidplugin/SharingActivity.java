/*
 * Shares one file through the system chooser. It reads the file path, MIME type, chooser title and
 * message text from the launching intent's extras. It then builds an ACTION_SEND intent carrying
 * the file as a stream plus the text. The activity finishes once the chooser returns or as soon as
 * any step throws.
 */
package fenlevo.largeandroidplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;

public class SharingActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {

            Log.d(LargeAndroidPlugin.TAG, "GOT THIS FAR!?!!!!");

            String path = getIntent().getStringExtra("URI");
            String type = getIntent().getStringExtra("mediaType");
            String subject = getIntent().getStringExtra("subject");
            String message = getIntent().getStringExtra("shareText");

            // Empty VM policy so a file:// URI can be handed to other apps
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Uri contentUri;

            // A missing URI extra leaves path null, so this constructor throws and the catch calls
            // finish().
            File file = new File(path);
            Log.d(LargeAndroidPlugin.TAG, "DOES THE FILE EXIST?" + file.exists() + " , " + type + " , " + path);

            {

                String packageName = getApplicationContext().getPackageName();
                String authority = packageName + ".fileprovider";

                Log.d(LargeAndroidPlugin.TAG,"GOT THIS FARa 1!?!!!!" + authority);

                contentUri = Uri.fromFile(file);

            }
            Log.d(LargeAndroidPlugin.TAG, "GOT THIS FAR 2!?!!!!");

            Intent shareIntent = new Intent();

            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            // The result comes back to onActivityResult, which ignores the request code.
            startActivityForResult(Intent.createChooser(shareIntent, subject), 0);

        }

        catch (Exception e)
        {
            Log.d(LargeAndroidPlugin.TAG, "WE FOUND AN ERROR? " + e.toString());
            finish();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(LargeAndroidPlugin.TAG, "ACTIVITY COMPLETED!!!!");
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes for any result, including a cancelled chooser.
        finish();
    }
}
