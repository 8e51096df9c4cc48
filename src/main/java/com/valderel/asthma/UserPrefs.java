/*
 * A process-wide singleton that writes the login status and user id to preferences through
 * PrefsUtil; it only writes and never reads.
 */
package com.valderel.asthma;

import android.content.Context;

import com.valderel.asthma.util.PrefsUtil;

/**
 * The login state and user id, kept in the app's preferences.
 */
public class UserPrefs {

    private static UserPrefs instance;
    private final Context context;

    private UserPrefs(Context context) {
        // Keeps the application context, so the singleton holds no activity; the context passed to
        // later getInstance calls is ignored.
        this.context = context.getApplicationContext();
    }

    public static UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context);
        }
        return instance;
    }

    public void setLoginStatus(String status) {
        PrefsUtil.put(context, "loginStatus", status);
    }

    public void setUserId(String userId) {
        PrefsUtil.put(context, "userId", userId);
    }
}
