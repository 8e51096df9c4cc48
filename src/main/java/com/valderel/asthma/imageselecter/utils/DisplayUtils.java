/*
 * Wraps the resources' display metrics in a Point, which ImageGridAdapter divides by its column
 * count to size its tiles.
 */
package com.valderel.asthma.imageselecter.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DisplayUtils {

    /**
     * The screen size in pixels: x is the width, y the height.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
