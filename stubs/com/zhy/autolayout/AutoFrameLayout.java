/*
 * Working replacement stand-in for the unserved AutoLayout library (com.zhy.autolayout): a plain
 * FrameLayout, with no scaling to a design size. Only the constructors a layout or code needs.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutoFrameLayout extends FrameLayout {

    public AutoFrameLayout(Context context) {
        super(context);
    }

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
