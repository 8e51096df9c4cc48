/*
 * Static helpers that read the app's own version from the package manager and the device's
 * identity and build strings from Settings.Secure and Build; each call reads afresh, nothing is
 * cached.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备与应用版本信息
 */
public class AppInfoUtil {

    /**
     * Bytes handed between screens; nothing in the app sets them.
     */
    public static byte[] byteData;

    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for the basic package info only, which already carries versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup yields the empty string rather than an exception.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 marks a failed lookup, which callers cannot tell apart from a real version code of
            // 0.
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBuildInfo() {
        // Manufacturer and display id joined by one space, e.g. "X" and "Y1" give "X Y1".
        return Build.MANUFACTURER + " " + Build.DISPLAY;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
