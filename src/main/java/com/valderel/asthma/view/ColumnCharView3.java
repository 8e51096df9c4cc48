/*
 * Draws one rounded bar per day of a month, each as tall as that day's uses against the scale. A
 * base line and a top line at the scale maximum frame the bars, with y labels for the maximum,
 * half of it and zero, and x labels for day 1 and every fifth day. setMonthData rebuilds the
 * counts and the scale, clears the selection and redraws. columnWidth, dayAt and valueToY share
 * one geometry, so taps and drawing agree. Taps go through a GestureDetector to selectAt, which
 * toggles the selected day and redraws; the selected bar gets another colour and its count above
 * it.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valderel.asthma.beans.PillsListData;
import com.valderel.asthma.util.CommonUtils;

import java.util.ArrayList;

/**
 * 用药次数月柱状图: one column per day of the month, as tall as that day's inhaler uses against
 * the scale, all days fitted into the width right of the y labels. A tap on a column selects its
 * day and reports it (1-based); a tap on the selected day clears the selection without a report.
 */
public class ColumnCharView3 extends View {

    /**
     * Called with the newly selected 1-based day, never when a selection is cleared.
     */
    public interface OnColumnSelectedListener {
        void onColumnSelected(int day);
    }

    /**
     * The scale reaches at least this many uses, so a day of two doses stands at half height.
     */
    private static final int MIN_SCALE = 4;

    /**
     * Index i holds day i+1; empty until setMonthData, which leaves columnWidth at 0 and makes
     * every tap miss.
     */
    private int[] counts = new int[0];
    /**
     * Never below MIN_SCALE, so valueToY never divides by zero.
     */
    private int scaleMax = MIN_SCALE;
    /**
     * 1-based; 0 while no day is selected.
     */
    private int selectedDay = 0;
    private OnColumnSelectedListener listener;
    private GestureDetector gestureDetector;

    /**
     * Pixel sizes converted from dp in the constructor; e.g. density 2.75 gives axisWidth (int)
     * 77.
     */
    private int axisWidth;
    private int labelHeight;
    private int topPadding;
    private Paint barPaint;
    private Paint linePaint;
    private Paint textPaint;

    public ColumnCharView3(Context context) {
        this(context, null);
    }

    public ColumnCharView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        axisWidth = (int) (28 * density);
        labelHeight = (int) (14 * density);
        topPadding = (int) (8 * density);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0x99979797);
        linePaint.setStrokeWidth(density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF3D3D3D);
        textPaint.setTextSize(9 * density);
        // Only a single tap-up selects, so drags and flings over the chart select nothing.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectAt(e.getX());
                return true;
            }
        });
    }

    /**
     * @param list one entry per day that has uses: dayIndex is the day of the month (1-based) and
     *             pillsCount the uses; days without an entry count 0.
     */
    public void setMonthData(int year, int month, ArrayList<PillsListData> list) {
        // The array length is the month's day count from ColumnCharView.daysInMonth.
        counts = new int[ColumnCharView.daysInMonth(month, year)];
        if (list != null) {
            for (PillsListData data : list) {
                int day = CommonUtils.parseInt(data.dayIndex);
                // Entries whose day is unparsed or outside the month are dropped; a later entry
                // for the same day overwrites an earlier one.
                if (day >= 1 && day <= counts.length) {
                    // Negative counts are stored as 0, so no bar grows below the base line.
                    counts[day - 1] = Math.max(0, CommonUtils.parseInt(data.pillsCount));
                }
            }
        }
        // The scale is the largest day count, but at least MIN_SCALE; e.g. counts topping at 7
        // give 7, a month of twos stays 4.
        scaleMax = MIN_SCALE;
        for (int count : counts) {
            scaleMax = Math.max(scaleMax, count);
        }
        // New data clears the selection, since the old day may not exist in the new month.
        selectedDay = 0;
        invalidate();
    }

    public void setOnTouchEventClickListener(OnColumnSelectedListener listener) {
        this.listener = listener;
    }

    private float columnWidth() {
        // The width right of the axis divided evenly; e.g. 338 px wide, axisWidth 28, 31 days give
        // 10 px per column.
        return counts.length == 0 ? 0 : (float) (getWidth() - axisWidth) / counts.length;
    }

    /**
     * The day whose column holds x, or 0 left of the first column or right of the last.
     */
    int dayAt(float x) {
        float width = columnWidth();
        if (width <= 0 || x < axisWidth) {
            return 0;
        }
        // With 10 px columns and axisWidth 28, x = 45 gives (int)(17 / 10) + 1 = day 2.
        int day = (int) ((x - axisWidth) / width) + 1;
        return day <= counts.length ? day : 0;
    }

    /**
     * y of the top of a bar of the given uses: the base line for 0, the top of the plot for the
     * scale's maximum.
     */
    float valueToY(int count) {
        float bottom = getHeight() - labelHeight;
        // Float division, so with height 200, labelHeight 14, topPadding 8 and scale 4, two uses
        // give 186 - 178 * 2 / 4 = 97.
        return bottom - (bottom - topPadding) * count / scaleMax;
    }

    private void selectAt(float x) {
        int day = dayAt(x);
        if (day == 0) {
            return;
        }
        // A tap on the selected day deselects it and skips the listener; any other day selects and
        // reports.
        if (day == selectedDay) {
            selectedDay = 0;
        } else {
            selectedDay = day;
            if (listener != null) {
                listener.onColumnSelected(day);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the whole gesture and the detector can
        // recognise the tap-up.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - labelHeight;
        float width = columnWidth();
        canvas.drawLine(axisWidth, bottom, getWidth(), bottom, linePaint);
        // valueToY(scaleMax) is the top of the plot, topPadding.
        canvas.drawLine(axisWidth, valueToY(scaleMax), getWidth(), valueToY(scaleMax), linePaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(scaleMax + "次", axisWidth - 4, valueToY(scaleMax) + textPaint.getTextSize() / 2, textPaint);
        // Integer half, e.g. a scale of 5 labels "2次", placed at the height of 2, so the label
        // still matches its line position.
        canvas.drawText(scaleMax / 2 + "次", axisWidth - 4, valueToY(scaleMax / 2) + textPaint.getTextSize() / 2, textPaint);
        canvas.drawText("0", axisWidth - 4, bottom, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < counts.length; i++) {
            // Column centres sit half a column in, e.g. day 1 at 28 + 5 = 33 with 10 px columns.
            float center = axisWidth + width * i + width / 2;
            boolean selected = i + 1 == selectedDay;
            if (counts[i] > 0) {
                barPaint.setColor(selected ? 0xFF62C1FB : 0xFFB1DFFB);
                // Bars are half a column wide, and their corner radius is a quarter column, which
                // rounds the top fully.
                canvas.drawRoundRect(new RectF(center - width / 4, valueToY(counts[i]), center + width / 4, bottom),
                        width / 4, width / 4, barPaint);
            }
            if (selected) {
                // The selected day's count is written even when it is 0, just above the base line.
                canvas.drawText(String.valueOf(counts[i]), center, valueToY(counts[i]) - 4, textPaint);
            }
            // i == 0 labels day 1; then days 5, 10, 15 and so on.
            if (i == 0 || (i + 1) % 5 == 0) {
                canvas.drawText(String.valueOf(i + 1), center, getHeight() - 2, textPaint);
            }
        }
    }
}
