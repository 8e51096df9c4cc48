/*
 * Swipe-to-refresh container that stops claiming a gesture once the finger has moved sideways more
 * than the touch slop plus 10 pixels from where it went down, so horizontally scrolling children
 * keep the move.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private float downX;
    private int touchSlop;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads the slop. The one-argument constructor leaves touchSlop at
        // 0, which gives a 10-pixel threshold.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下的时候获取按下的坐标
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取当前手指位置的坐标
                float curX = ev.getX();
                // 获取水平移动的距离
                float distance = Math.abs(curX - downX);
                // 如果水平移动的距离超出了最小滑动距离
                if (distance > touchSlop + 10) {
                    // For example, with a slop of 24, a 40-pixel sideways move exceeds 34 and is
                    // left to the child.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
