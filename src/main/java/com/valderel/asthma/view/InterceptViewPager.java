/*
 * Adjusts how a ViewPager competes with its parent and children for touch gestures. On each press
 * it asks its parent not to intercept the gesture. On the first page a rightward drag, and on the
 * last page a leftward drag, of more than 5 pixels makes it claim the gesture from its children.
 * dispatchTouchEvent runs before onInterceptTouchEvent for each event; both record the press
 * position.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class InterceptViewPager extends ViewPager {
    private int downX;
    private int downY;
    private boolean overScroll = false;

    public InterceptViewPager(Context context) {
        super(context);
    }

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a plain press and move are matched. Every other action, including multi-touch
        // pointer actions whose value carries a pointer index, goes straight to the superclass.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                overScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                int diffX = moveX - downX;
                int diffY = moveY - downY;
                // Example: on page 0, a press at x=100 followed by a move to x=106 gives diffX=6,
                // which is over 5, so the flag is set.
                if ((getCurrentItem() == 0 && diffX > 5) || (getCurrentItem() == getAdapter()
                        .getCount() - 1 && diffX < -5)) {
                    overScroll = true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // Keeps an enclosing scrolling container from taking this gesture; the request
                // applies to the current gesture only.
                getParent().requestDisallowInterceptTouchEvent(true);

                if (overScroll)
                    return true;

                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                int diffX = moveX - downX;
                int diffY = moveY - downY;
                // Returning true claims the rest of the gesture for the pager, so children stop
                // receiving it. On middle pages, or for short drags, the normal ViewPager decision
                // applies.
                if ((getCurrentItem() == 0 && diffX > 5) || (getCurrentItem() == getAdapter()
                        .getCount() - 1 && diffX < -5)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
