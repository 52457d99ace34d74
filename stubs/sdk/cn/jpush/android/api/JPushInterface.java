// Stand-in for the JPush push service SDK, written for this project.
// Nothing is sent anywhere: it only remembers whether the app is in the foreground on this device.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean resumed;

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }
}
