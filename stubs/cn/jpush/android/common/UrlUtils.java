/*
 * Plain stand-in for an internal class of the unserved JPush Android SDK, only so that the
 * decompiled cn/jpush/android/ui/PushActivity compiles; the check is Android's own URLUtil.
 */
package cn.jpush.android.common;

import android.webkit.URLUtil;

public class UrlUtils {

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }
}
