/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity is the host program that loads this
 * plug-in and can't be had here). Only what the plug-in calls: the current activity, and
 * UnitySendMessage, which logs each message under the tag "UnitySendMessage" so a run shows what
 * Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i(TAG, gameObject + "." + method + ": " + text);
    }
}
