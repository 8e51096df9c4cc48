/*
 * Plain stand-in for an internal class of the unserved JPush Android SDK, only so that the
 * decompiled cn/jpush/android/ui/PushActivity compiles: the fields it reads.
 */
package cn.jpush.android.data;

import java.io.Serializable;

public class PushMessage implements Serializable {

    public int type;
    public String msgId;
}
