/*
 * Holds the application context, never the passed one, so a kept helper cannot hold a screen;
 * prepare writes the empty string over the saved file-name preference.
 */
package com.valderel.asthma.util;

import android.content.Context;

/**
 * Readies a new APK download: forgets the file of an earlier download, so the install offer on
 * the next start waits for the new file. UpdateAppService saves the new file name when its
 * download is complete.
 */
public class UpdateHelper {

    private final Context context;

    private UpdateHelper(Context context) {
        this.context = context;
    }

    public static UpdateHelper from(Context context) {
        return new UpdateHelper(context.getApplicationContext());
    }

    public void prepare() {
        PrefsUtil.put(context, IntentExtras.saveFileName, "");
    }
}
