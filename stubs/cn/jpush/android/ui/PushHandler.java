/*
 * Plain stand-in for an internal class of the unserved JPush Android SDK, only so that the
 * decompiled cn/jpush/android/ui/PushActivity compiles: message 1 shows the message it carries.
 */
package cn.jpush.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.data.PushMessage;

public class PushHandler extends Handler {

    private final PushActivity activity;

    public PushHandler(PushActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            PushActivity.showContent(activity, (PushMessage) msg.obj);
        }
    }
}
