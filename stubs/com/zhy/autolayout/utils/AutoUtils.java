/*
 * Working replacement stand-in for the unserved AutoLayout library (com.zhy.autolayout): no
 * scaling to a design size, so autoSize keeps the view as laid out.
 */
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    public static void autoSize(View view) {
    }
}
