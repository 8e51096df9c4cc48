/*
 * Plain stand-in for an internal class of the unserved JPush Android SDK, only so that the
 * decompiled cn/jpush/android/ui/PushActivity compiles: the fields it reads.
 */
package cn.jpush.android.data;

public class RichPushMessage extends PushMessage {

    public int contentType;
    public int mode;
    public String url;
    public String localFilePath;
    public boolean fullScreen;
}
