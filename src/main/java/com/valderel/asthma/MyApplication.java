/*
 * Runs once per process before any screen opens: it stores the application context in a static
 * field, then starts the database, the image pipeline and the logger.
 */
package com.valderel.asthma;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import org.litepal.LitePal;

/**
 * The app's start: keeps the application context for the classes that have none of their own,
 * and starts the local database, the image pipeline and the log output the app relies on.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this assignment has run.
        context = getApplicationContext();
        LitePal.initialize(this);
        Fresco.initialize(this);
        // Clearing first leaves exactly one Android adapter, so each log line is printed once.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    public static Context getContext() {
        return context;
    }
}
