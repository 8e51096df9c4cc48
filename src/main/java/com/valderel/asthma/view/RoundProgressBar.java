/*
 * A View drawn from one int. setProgress clamps and stores the value and requests a redraw. onDraw
 * fits a square ring inside the view and sweeps the coloured arc in proportion to the value. Both
 * paints are built once in init and sized from the screen density.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring of the wait-for-payment dialogs: a grey ring with the done part drawn over
 * it in the app colour, clockwise from 12 o'clock. Progress runs from 0 to 100.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private Paint ringPaint;
    private Paint progressPaint;
    private RectF arcRect = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke; both paints use it, and onDraw insets the ring by half of it.
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(0xFFE5E5E5);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF2EC4A6);
    }

    /**
     * Values below 0 show as 0 and values above 100 as 100.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke's outer edge on the square's border.
        // Example at density 2 in a 100x60 view: stroke 8, size 60, rect from 24,4 to 76,56.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        arcRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(arcRect, ringPaint);
        // A start angle of -90 is 12 o'clock; progress 25 sweeps 360*25/100 = 90 degrees, ending
        // at 3 o'clock.
        canvas.drawArc(arcRect, -90, 360f * progress / MAX, false, progressPaint);
    }
}
