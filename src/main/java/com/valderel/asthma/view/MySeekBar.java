/*
 * Seek bar that ignores touches unless setIsSeek(true) was called. Returning false leaves the
 * gesture unconsumed, while progress set from code still moves the thumb.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    private boolean seekEnabled = false;

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seekEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setIsSeek(boolean seek) {
        seekEnabled = seek;
    }
}
