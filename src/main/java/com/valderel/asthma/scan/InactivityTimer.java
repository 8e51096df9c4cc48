/*
 * Posts a finish of the activity on the main thread, delayed by five minutes. Each onActivity call
 * cancels the pending task and posts it again, so only an unbroken quiet spell closes the screen.
 * The constructor starts the first countdown. shutdown cancels the task without posting it again.
 */
package com.valderel.asthma.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner when nothing has been decoded for five minutes, so an open camera does not
 * run on unattended.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    /**
     * Bound to the main looper, so finish always runs on the UI thread whichever thread calls
     * onActivity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Starts the five minutes again. */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
