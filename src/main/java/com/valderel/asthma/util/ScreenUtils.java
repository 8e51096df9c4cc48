/*
 * Static screen helpers: the screen size from the default display's metrics, and a screenshot of
 * an activity's decor view cropped below the status bar.
 */
package com.valderel.asthma.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕相关
 *
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕截图，不包括顶部状态栏
     *
     * @param activity  传入调用截屏的activity
     * @param statusBar 顶部额外裁掉的高度
     * @return 返回截屏获得的 Bitmap图片
     */
    public static Bitmap captureScreen(Activity activity, int statusBar) {
        // The drawing cache has to be enabled and built before getDrawingCache returns the bitmap
        // that is cropped below.
        View cv = activity.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();
        Rect frame = new Rect();
        int sbHeight;
        //获取状态栏高度
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The crop starts at the visible frame's top plus the extra statusBar amount. For example,
        // frame.top 72 and statusBar 0 on a 1080x1920 screen give a 1080x1848 bitmap starting at y
        // 72. The region must lie inside the cached bitmap, or createBitmap throws.
        sbHeight = frame.top + statusBar;
        Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, sbHeight, getScreenWidth(activity), getScreenHeight(activity) - sbHeight);
        // The cache is destroyed only after bmp2 has been cut from it.
        cv.destroyDrawingCache();
        return bmp2;
    }
}
