/*
 * Plain stand-in for an internal logger of the unserved JPush core SDK (JCore), only so that the
 * decompiled cn/jiguang/http/HttpClient compiles: it writes to android.util.Log.
 */
package cn.jiguang.log;

import android.util.Log;

public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
