/*
 * Subclass of the library's CircularProgressDrawable whose two methods pass straight to setStyle
 * and setArrowEnabled.
 */
package com.valderel.asthma.widget;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The spinning loading bar of the loading dialogs and list footers.
 */
public class LoadBarDrawable extends CircularProgressDrawable {

    public LoadBarDrawable(Context context, View parent) {
        super(context);
    }

    /**
     * 0 is the large bar, 1 the default one.
     */
    public void updateSizes(int size) {
        // Passed unchanged to setStyle, whose LARGE and DEFAULT constants are 0 and 1.
        setStyle(size);
    }

    public void showArrow(boolean show) {
        setArrowEnabled(show);
    }
}
