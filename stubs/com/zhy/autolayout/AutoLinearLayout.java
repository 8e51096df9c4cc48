/*
 * Working replacement stand-in for the unserved AutoLayout library (com.zhy.autolayout): a plain
 * LinearLayout, with no scaling to a design size. Only the constructors a layout or code needs.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
