/*
 * A GridView that, with a wrap_content height, measures tall enough to show every row and does not
 * scroll inside itself.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/***
 * wrap_content 时展开全部高度的GridView
 */
public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Replaces the height spec with a very large AT_MOST bound so the GridView measures all
        // rows. The value is shifted right by 2 because a MeasureSpec keeps its mode in the top
        // two bits.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}
