/*
 * Plain stand-in for an internal class of the unserved JPush Android SDK, only so that the
 * decompiled cn/jpush/android/ui/PushActivity compiles: no push message is handled here.
 */
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.PushMessage;

public class MessageHandler {

    public static void handle(Context context, PushMessage message, int flag) {
    }
}
