/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerNativeActivity, which PushNotificationReciever
 * loads by name to open Unity from a notification. Behaves as the UnityPlayerActivity stand-in.
 */
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
