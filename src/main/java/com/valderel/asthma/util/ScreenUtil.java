/*
 * A lazily created singleton that reads screen size and density from the application context and
 * converts dp to pixels.
 */
package com.valderel.asthma.util;

import android.content.Context;

public class ScreenUtil {
    private static ScreenUtil instance;
    private Context appContext;

    private ScreenUtil(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's Context is used, and its application context is kept; the argument
     * is ignored on every later call.
     */
    public static ScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Adding 0.5 before truncating rounds the result: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getDensity(appContext) + 0.5);
    }

    public int dpToPx(int dp) {
        return (int) (dp * getDensity(appContext) + 0.5);
    }

    public float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

}
