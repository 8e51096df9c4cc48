package com.valderel.asthma;

import android.app.Application;
import android.content.Context;

/**
 * The app's start: keeps the application context for the classes that have none of their own.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
