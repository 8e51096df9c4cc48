/*
 * Working replacement stand-in for the unserved AutoLayout library (com.zhy.autolayout): a plain
 * RelativeLayout, with no scaling to a design size. Only the constructors a layout or code needs.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
