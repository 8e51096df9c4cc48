/*
 * Plain stand-in for an internal class of the unserved JPush Android SDK, only so that the
 * decompiled cn/jpush/android/ui/PushActivity compiles: nothing is reported anywhere.
 */
package cn.jpush.android.common;

import android.content.Context;

public class StatReporter {

    public static void report(String msgId, int code, Context context) {
    }
}
