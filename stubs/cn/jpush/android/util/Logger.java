/*
 * Plain stand-in for an internal logger of the unserved JPush Android SDK, only so that the
 * decompiled cn/jpush/android/ui/PushActivity compiles: it writes to android.util.Log.
 */
package cn.jpush.android.util;

import android.util.Log;

public class Logger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
