/*
 * Static helpers Unity calls to talk to the user: an alert with two buttons whose choice is sent
 * back to Unity, a direct message sender, and an exit. All of them work through
 * UnityPlayer.currentActivity rather than through an instance of this Activity.
 */
package fenlevo.largeandroidplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class DialogMessage extends Activity
{

    //send a response message to unity
    public static void returnMessageResponse(String callbackGameObject, String callbackFunction, String message)
    {
        UnityPlayer.UnitySendMessage(callbackGameObject, callbackFunction, message);
    }

    //send a popup message
    public static void sendMessage(final String popUpMessage, final String buttonTextPos, final String buttonTextNeg)
    {
        final Activity activity = UnityPlayer.currentActivity;
        // A dialog must be built and shown on the UI thread, so the work is posted there from
        // whatever thread Unity calls on.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(popUpMessage);
                // Not cancelable, so back or an outside touch won't close it; pressing a button is
                // the only way out, and each button reports its choice.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        buttonTextPos,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // if this button is clicked, report "True" to unity
                                returnMessageResponse("Game Master", "messageHandler", "True");
                            }
                        });

                builder.setNegativeButton(
                        buttonTextNeg,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // if this button is clicked, close
                                // the dialog box and report "False" to unity

                                dialog.cancel();
                                returnMessageResponse("Game Master", "messageHandler", "False");
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    //quit application
    public static void quitApplication()
    {
        UnityPlayer.currentActivity.finish();
        // System.exit(0) ends the process right away, after finish has been requested.
        System.exit(0);
    }


}
