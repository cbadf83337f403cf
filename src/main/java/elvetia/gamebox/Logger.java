/*
 * Sends every message to Android's Log at the level its method names, all under the tag "GameBox",
 * so one log filter shows the whole SDK.
 */
package elvetia.gamebox;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class Logger {
    private static final String TAG = "GameBox";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warning(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
