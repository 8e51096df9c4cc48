/*
 * A ListView that, when its layout height is wrap_content, measures itself tall enough to hold
 * every item rather than a limited height.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Description: 高度为wrap_content时按全部条目的高度测量
 */
public class AutoListView extends ListView {

    public AutoListView(Context context) {
        super(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
        // MeasureSpec, whose top two bits hold the mode. AT_MOST with that size lets the list
        // measure every child. Any other height passes through unchanged.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT)
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        else
            expandSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
