package fenlevo.largeandroidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, as Unity makes it, under Robolectric: Android launches LargeAndroidPlugin as the
 * launcher activity, then each call in the system property "calls" ("Class.method arg ...", calls
 * separated by ';') is made as AndroidJavaClass.CallStatic makes it, each argument converted to its
 * parameter's type. Prints each return value and each UnitySendMessage that the call caused.
 *
 * mvn -q test -Dtest=UnityCalls -Dcalls="LargeAndroidPlugin.getTranscodePath /sdcard/DCIM/clip.mp4 transcode platform OnPath"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCalls {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(LargeAndroidPlugin.class, launch).setup();
        int printed = 0;
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            int dot = words[0].lastIndexOf('.');
            Class<?> type = Class.forName(getClass().getPackage().getName() + "." + words[0].substring(0, dot));
            Method method = find(type, words[0].substring(dot + 1), words.length - 1);
            Object[] arguments = new Object[words.length - 1];
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = convert(words[i + 1], method.getParameterTypes()[i]);
            }
            Object result = method.invoke(null, arguments);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(call.trim() + (method.getReturnType() == void.class ? "" : " returned " + result));
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (; printed < messages.size(); printed++) {
                System.out.println("  UnitySendMessage " + messages.get(printed).msg);
            }
        }
    }

    private static Method find(Class<?> type, String name, int parameters) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameters) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + parameters + " arguments");
    }

    private static Object convert(String word, Class<?> type) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == byte[].class) return word.getBytes();
        return word;
    }
}
