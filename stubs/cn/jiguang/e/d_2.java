/*
 * Plain stand-in for an internal logger of the unserved JPush core SDK (JCore), only so that the
 * decompiled cn/jiguang/b/a/a_2 and c_2 compile. It writes to android.util.Log; the levels are
 * chosen from the call sites (g for a bad length, j for a failed buffer read with its trace).
 */
package cn.jiguang.e;

import android.util.Log;

public class d_2 {

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void j(String tag, String msg) {
        Log.e(tag, msg);
    }
}
