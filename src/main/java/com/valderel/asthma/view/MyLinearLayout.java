/*
 * A RelativeLayout that scales its own drawing around its centre by a factor set through
 * setScaleBoth, then redraws.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyLinearLayout extends RelativeLayout {
    private float scale = 1.0f;
    public MyLinearLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, so this is needed for the scaling in onDraw to run.
        setWillNotDraw(false);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }
    @Override
    protected void onDraw(Canvas canvas) {

        // Scale around the view's center before drawing
        int width = getWidth();
        int height = getHeight();

        // The pivot is the view's centre: a 200x100 view at scale 0.5 shrinks toward the point
        // (100, 50).
        canvas.scale(scale, scale, width / 2, height / 2);

        super.onDraw(canvas);
    }
    /**
     * @param scale
     *            the scale to set
     */
    public void setScaleBoth(float scale) {
        // invalidate forces onDraw to run again with the new factor.
        this.scale = scale;
        invalidate();
    }
}
