/*
 * Draws a scrollable month chart of readings with two slots per day, morning and evening, each
 * columnWidth wide. setData fills the axis bounds, zone bounds and per-slot records, then scrolls
 * by the first positive record's index; setColumnCount only changes the day count. onDraw paints a
 * fixed value axis on the left, then translates past leftMargin and draws the day columns shifted
 * by scrollOffset. Drags in onTouchEvent and flings run through the Scroller and computeScroll,
 * and both change scrollOffset, clamped between scrollMin and scrollMax. A single tap selects a
 * day and reports it to OnColumnSelectListener.
 */
package com.valderel.asthma.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valderel.asthma.data.DataPoint;
import com.valderel.asthma.data.LandSummary;
import com.valderel.asthma.R;
import com.valderel.asthma.util.DateUtils;

import java.util.List;

public class PefColumnView extends View {

    private Context context;
    private Paint gridPaint, valuePaint, dayPaint, zonePaint, periodPaint, dashPaint, barPaint, dotPaint;
    private Paint curvePaint;
    private Path linePath, curvePath;

    private float dayLabelSize;
    private float periodLabelSize;

    private String leftLabel;
    private int viewHeight;
    private int viewWidth;
    /**
     * Cap applied to values in valueToY. Set from the pcMaxValue attribute, default 999.
     */
    private int maxValue = 999;
    /**
     * Values mapped to the top (maxPef) and bottom (minPef) of the plotting band.
     */
    private int maxPef = 0, minPef = 0;
    /**
     * Values whose heights split the background into green, yellow and red bands.
     */
    private int zoneLower = 0, zoneUpper = 0;
    private boolean showBackground;

    private int columnCount = 30;
    private int leftMargin;
    private int columnWidth;
    /**
     * Horizontal shift of the columns in pixels. 0 puts the first day at the axis, and negative
     * values bring later days into view.
     */
    private int scrollOffset;
    private int scrollMax;
    /**
     * Most negative scrollOffset: view width minus the axis, all columns and one spare column. For
     * example, width 1080, leftMargin 150 and 30 days of 60-pixel columns give 1080 - 150 - 3600 -
     * 60 = -2730.
     */
    private int scrollMin = 10;
    private int selectedIndex = 0;
    /**
     * Last x seen during a drag, and also the Scroller's previous x during a fling.
     */
    private float touchDownX = 0;
    private float lastX = 0;
    private boolean hasSelection = false;

    /**
     * One record per half-day slot: slot 2d is the morning and 2d+1 the evening of day d+1,
     * matching the slot loop in onDraw.
     */
    private List<DataPoint> records;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private OnColumnSelectListener touchListener;
    /**
     * True until the first plotted point of a draw; that point only starts the curve.
     */
    private boolean firstPoint=true;

    public PefColumnView(Context context) {
        super(context);
        init(context);
    }

    public PefColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init(context);
    }

    private int dpToPx(int dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5);
    }

    /**
     * Also rounds to whole pixels: at density 3, 0.5dp gives (int)(1.5 + 0.5) = 2.
     */
    private float dpToPx(float dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5);
    }

    /**
     * Maps a value to a y inside a band of height baseHeight, with maxPef at 0 and minPef at
     * baseHeight. For example, baseHeight 800, maxPef 500 and minPef 100 give 2 px per unit, so
     * 300 maps to 800 - 2*200 = 400. Values above maxValue are capped, and negatives are drawn as
     * 1.
     */
    private float valueToY(int value, float baseHeight) {
        float dValues = baseHeight / (maxPef - minPef);
        if (value > maxValue)
            value = maxValue;
        else if (value < 0)
            value = 1;
        return baseHeight - dValues * (value - minPef);
    }

    /**
     * Returns getIndex() of the first record with a positive value. A null, empty or
     * all-nonpositive list gives 0. setData scrolls to the result.
     */
    private int getFirstValue(List<DataPoint> values) {
        Boolean hasValue = false;
        int hasPosition = 0;
        if (values == null || values.size() <= 0)
            return 0;

        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getValue() > 0) {
                hasValue = true;
                hasPosition = values.get(i).getIndex();
                break;
            }
        }

        if (hasValue)
            return hasPosition;

        return 0;
    }

    private void init(Context context) {
        this.context = context;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new ColumnGestureListener());

        // Axis width and half-day slot width; a whole day spans 2 * columnWidth.
        leftMargin = dpToPx(50);
        columnWidth = dpToPx(20);

        dayLabelSize = dpToPx(7f);
        periodLabelSize = dpToPx(7f);
        linePath = new Path();
        curvePath = new Path();

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dpToPx(0.5f));
        gridPaint.setColor(0x33979797);

        periodPaint = new Paint();
        periodPaint.setAntiAlias(true);
        periodPaint.setTextSize(periodLabelSize);
        periodPaint.setStyle(Paint.Style.FILL);
        periodPaint.setColor(0xFF686868);
        periodPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(0xFF686868);
        valuePaint.setTextSize(dpToPx(7));

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setColor(0xFF323232);
        dayPaint.setTextSize(dayLabelSize);
        dayPaint.setTextAlign(Paint.Align.CENTER);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0x33979797);
        dashPaint.setStrokeWidth(dpToPx(1f));
        DashPathEffect dash = new DashPathEffect(new float[]{0, 3, 3, 3, 3}, 3);
        dashPaint.setPathEffect(dash);

        zonePaint = new Paint();
        zonePaint.setAntiAlias(true);
        zonePaint.setStyle(Paint.Style.FILL);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF36ACF4);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);

        curvePaint=new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setColor(0xFF36ACF4);
        curvePaint.setStrokeWidth(dpToPx(0.5f));
    }

    private void readAttributes(Context context, AttributeSet set) {
        // Only the XML constructor reads these, so the one-argument constructor leaves leftLabel
        // null and showBackground false.
        TypedArray typed = context.obtainStyledAttributes(set, R.styleable.PefColumn);

        leftLabel = typed.getString(R.styleable.PefColumn_pcLeftLabel);
        showBackground = typed.getBoolean(R.styleable.PefColumn_pcShowBg, true);
        maxValue = typed.getInt(R.styleable.PefColumn_pcMaxValue, 999);
    }

    private void drawDot(Canvas canvas, float x, float y) {
        float radius = dpToPx(2.5f);
        canvas.drawCircle(x, y, radius, dotPaint);
    }

    private void selectColumnAt(float x, float y) {
        // The days are drawn from leftMargin on, shifted by scrollOffset, so day i covers x from
        // leftMargin + scrollOffset + 2 * columnWidth * i. For example, with leftMargin 100,
        // columnWidth 40 and scrollOffset -200, x = 200 is day 3. Taps on the value axis select
        // nothing. Tapping the selected day again clears the selection.
        if (x >= leftMargin) {
            int i = (int) ((x - leftMargin - scrollOffset) / (2 * columnWidth));

            // i may equal columnCount, the spare column that onDraw also paints after the last
            // day.
            if (i >= 0 && i <= columnCount) {
                if (i == selectedIndex && hasSelection==true)
                    hasSelection = false;
                else {
                    selectedIndex = i;
                    hasSelection = true;

                    // The listener hears only new selections, not a tap that clears one.
                    if (touchListener != null) {
                        touchListener.onColumnSelected(selectedIndex);
                    }
                }
                invalidate();
            }
        }
    }

    /**
     * 添加当月天数
     * */
    public void setColumnCount(int year,int month){
        columnCount= DateUtils.getDaysInMonth(year,month);
        // Uses the width from the last layout, so before the first layout viewWidth is 0 and the
        // bound is computed for zero width.
        scrollMin = viewWidth - leftMargin - 2 * columnCount * columnWidth - columnWidth;
        invalidate();
    }

    public void setData(LandSummary landSummary, int year, int month) {
        // maxPef and minPef become the top and bottom of the value axis, and the two zone values
        // split the background.
        maxPef = landSummary.getTotalRecords();
        minPef = landSummary.getNormalDays();
        zoneUpper = landSummary.getWarningDays();
        zoneLower = landSummary.getSevereDays();
        records = landSummary.getTrends();
        columnCount= DateUtils.getDaysInMonth(year,month);

        // Resets the drag origin and fixes scrollMax at 0, so the first day can never move right
        // of the axis.
        touchDownX = 0;
        scrollMax = (int) touchDownX;
        scrollMin = viewWidth - leftMargin - 2 * columnCount * columnWidth - columnWidth;
        // Treats the first positive record's index as a day count and scrolls it to the axis. For
        // example, index 5 with columnWidth 60 gives -600, which is raised to scrollMin if that is
        // past the end.
        scrollOffset = -getFirstValue(records) * columnWidth * 2;
        if (scrollOffset < scrollMin)
            scrollOffset = scrollMin;

        hasSelection = false;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each fling frame adds how far the Scroller's x moved since the last frame, inverted. The
        // fling runs with negated velocity, so a rightward finger fling makes plus positive and
        // moves the content right. This clamp is what bounds the fling.
        if (scroller.computeScrollOffset()) {
            float plus = touchDownX - scroller.getCurrX();
            touchDownX = scroller.getCurrX();

            if ((scrollOffset + plus) > scrollMax)
                scrollOffset = scrollMax;
            else if ((scrollOffset + plus) < scrollMin)
                scrollOffset = scrollMin;
            else
                scrollOffset = (int) (scrollOffset + plus);
            invalidate();

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float baseHeight;
        // Leaves 1.5 label heights at the bottom for day labels. Above that, the top tenth holds
        // the morning/evening marks, the next tenth is space above maxPef, and the lower eight
        // tenths form the plotting band.
        baseHeight = viewHeight - dayLabelSize * 1.5f;
        linePath.reset();
        curvePath.reset();
        firstPoint=true;

        // The path starts at the origin, so this first segment is the near-horizontal top border.
        // Then the axis runs down, the bottom line runs back to x 0, and a separate line marks the
        // top band.
        linePath.lineTo(leftMargin, 2);
        linePath.lineTo(leftMargin, baseHeight);
        linePath.lineTo(0, baseHeight);
        linePath.moveTo(0, baseHeight / 10);
        linePath.lineTo(leftMargin, baseHeight / 10);
        canvas.drawPath(linePath, gridPaint);

        int rex = dpToPx(15);
        float rey;
        int period;
        canvas.save();
        // Rotates -90 degrees around a point 15dp in and halfway down, so the left label reads
        // bottom to top, centred on that height.
        rey = (baseHeight - baseHeight / 10) / 2;
        canvas.rotate(-90, rex, rey);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        period = (int) (rey - fm.top / 2 - fm.bottom / 2);
        if (!(TextUtils.isEmpty(leftLabel))) {
            canvas.drawText(leftLabel, dpToPx(10), period, valuePaint);
        }
        canvas.restore();


        canvas.save();
        canvas.translate(0, baseHeight / 10);
        valuePaint.setTextAlign(Paint.Align.RIGHT);
        int baseY;
        Paint.FontMetrics fontMetrics = valuePaint.getFontMetrics();
        // Half of the top plus bottom font metrics centres each label on its line. With the
        // translate, the labels sit at 2, 4, 6 and 8 tenths, where valueToY puts maxPef and the
        // 3/4, 1/2 and 1/4 points from minPef; maxPef 500 and minPef 100 give 500, 400, 300 and
        // 200.
        baseY = (int) (baseHeight / 10 - fontMetrics.top / 2 - fontMetrics.bottom / 2);
        canvas.drawText(String.valueOf(maxPef), leftMargin - dpToPx(5), baseY, valuePaint);
        canvas.drawText(String.valueOf((maxPef - minPef) * 3 / 4 + minPef), leftMargin - dpToPx(5), baseY + baseHeight / 10 * 2, valuePaint);
        canvas.drawText(String.valueOf((maxPef - minPef) / 2 + minPef), leftMargin - dpToPx(5), baseY + baseHeight / 10 * 4, valuePaint);
        canvas.drawText(String.valueOf((maxPef - minPef) / 4 + minPef), leftMargin - dpToPx(5), baseY + baseHeight / 10 * 6, valuePaint);
        canvas.restore();


        canvas.save();
        canvas.translate(leftMargin, 0);
        // After the translate, the clip's left edge is at leftMargin on screen, so scrolled
        // columns never paint over the axis labels.
        canvas.clipRect(0, 0, viewWidth, viewHeight, Region.Op.INTERSECT);

        // The bands ignore scrollOffset, so they stay put while the columns scroll. Green fills
        // from the top tenth down to zoneLower's height, yellow from there to zoneUpper's height,
        // and red from there to the bottom.
        if (showBackground) {
            zonePaint.setColor(0x33A3FF68);
            canvas.drawRect(0, baseHeight / 10, columnWidth * columnCount * 2, baseHeight / 10 * 2 + valueToY(zoneLower, baseHeight / 10 * 8), zonePaint);
            zonePaint.setColor(0x33FFDD68);
            canvas.drawRect(0, baseHeight / 10 * 2 + valueToY(zoneLower, baseHeight / 10 * 8), 2 * columnCount * columnWidth, baseHeight / 10 * 2 + valueToY(zoneUpper, baseHeight / 10 * 8), zonePaint);
            zonePaint.setColor(0x33FF6868);
            canvas.drawRect(0, baseHeight / 10 * 2 + valueToY(zoneUpper, baseHeight / 10 * 8), 2 * columnCount * columnWidth, baseHeight, zonePaint);
        }

        // Draws one bar per day plus a spare one past the last day. The selected day's bar is
        // fully transparent and the rest are translucent white, so the selected day shows the zone
        // colours more strongly.
        for (int i = 0; i < columnCount + 1; i++) {
            float barX = 2 * i * columnWidth + scrollOffset;
            if (selectedIndex == i && hasSelection == true)
                barPaint.setColor(0x00FFFFFF);
            else
                barPaint.setColor(0x9EFFFFFF);
            canvas.drawRect(barX, 0, barX + 2 * columnWidth, baseHeight, barPaint);

        }

        linePath.reset();
        // Right border and top line of the chart area. These, like the dashed lines below, do not
        // scroll.
        linePath.lineTo(2 * columnCount * columnWidth, 2);
        linePath.lineTo(2 * columnCount * columnWidth, baseHeight);
        linePath.lineTo(0, baseHeight);
        linePath.moveTo(0, baseHeight / 10);
        linePath.lineTo(2 * columnCount * columnWidth, baseHeight / 10);
        canvas.drawPath(linePath, gridPaint);


        linePath.reset();
        for (int x = 2; x < 10; x++) {
            linePath.moveTo(0, x * (baseHeight / 10));
            linePath.lineTo(2 * columnCount * columnWidth, x * (baseHeight / 10));
        }
        canvas.drawPath(linePath, dashPaint);

        linePath.reset();
        // Each slot i is a half-day, and columnX is its right edge. Even slots end at mid-day with
        // a thin line and the day label, so i = 4 labels day 3. Odd slots end at a day boundary
        // with a thicker line. Each slot's morning or evening mark is centred at columnX -
        // columnWidth / 2 in the top tenth.
        for (int i = 0; i < columnCount * 2; i++) {
            float columnX = columnWidth * (i + 1) + scrollOffset;
            linePath.reset();
            linePath.moveTo(columnX, 0);
            linePath.lineTo(columnX, baseHeight);

            if ((i % 2) == 0)
                gridPaint.setStrokeWidth(1);
            else
                gridPaint.setStrokeWidth(2);

            canvas.drawPath(linePath, gridPaint);

            if ((i % 2) == 0)
                canvas.drawText(String.valueOf(i / 2 + 1) + "日", columnX, baseHeight + dayLabelSize, dayPaint);

            Paint.FontMetrics fontMetrics1 = periodPaint.getFontMetrics();
            int length = (int) (baseHeight / 10 / 2 - fontMetrics1.top / 2 - fontMetrics1.bottom / 2);
            if ((i % 2) == 0)
                canvas.drawText("早", columnX - columnWidth / 2, length, periodPaint);
            else
                canvas.drawText("晚", columnX - columnWidth / 2, length, periodPaint);

            // Slots with no record or a value of 0 or less get no dot. The curve still links the
            // next positive point to the previous one, because each point moves the path's pen to
            // itself after drawing its segment.
            if (records != null && records.size() > 0) {
                if (i < records.size()) {
                    int value = (int) records.get(i).getValue();
                    if (value > 0) {
                        drawDot(canvas, columnX - columnWidth / 2, baseHeight / 10 * 2 + valueToY(value, baseHeight / 10 * 8));
                        // The first point only places the pen; each later point draws a segment
                        // from the previous one.
                        if (firstPoint==true){
                            firstPoint=false;
                        }else {
                            curvePath.lineTo(columnX - columnWidth / 2, baseHeight / 10 * 2 + valueToY(value, baseHeight / 10 * 8));
                        }
                        curvePath.moveTo(columnX - columnWidth / 2, baseHeight / 10 * 2 + valueToY(value, baseHeight / 10 * 8));
                        canvas.drawPath(curvePath,curvePaint);
                    }
                }
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // The scroll bounds depend on the view width, so they are recomputed only when the
            // layout changes.
            viewWidth = getWidth();
            viewHeight = getHeight();

            touchDownX = 0;
            scrollMax = (int) touchDownX;
            scrollMin = viewWidth - leftMargin - 2 * columnCount * columnWidth - columnWidth;
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float movePlus;
        // Any touch stops a running fling. The stop comes before the detector sees the event, so a
        // fling the detector starts on ACTION_UP survives.
        scroller.abortAnimation();
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                // Keeps parents such as a swipe-refresh layout from taking the drag away.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags scroll 1.5 times the finger distance, so a 40-pixel move shifts the
                // columns 60 pixels, clamped to the scroll range.
                movePlus = (event.getX() - touchDownX) * 1.5f;
                touchDownX = event.getX();
                if ((scrollOffset + movePlus) > scrollMax)
                    scrollOffset = scrollMax;
                else if ((scrollOffset + movePlus) < scrollMin)
                    scrollOffset = scrollMin;
                else
                    scrollOffset = (int) (scrollOffset + movePlus);
                lastX = event.getX();
                invalidate();
                break;
        }

        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setLeftLabel(String label) {
        this.leftLabel = label;
    }

    public void setOnTouchClickListener(OnColumnSelectListener columnTouchListener) {
        touchListener = columnTouchListener;
    }

    public void setShowBg(boolean showBg) {
        showBackground = showBg;
    }

    public interface OnColumnSelectListener {
        void onColumnSelected(int selected);
    }

    private class ColumnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Starts from the last drag x with negated velocity and no bounds. computeScroll turns
            // the Scroller's movement into scrollOffset and clamps it.
            scroller.fling((int) touchDownX, 0, -(int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            invalidate();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap selects a day, or clears it when that day is already selected.
            selectColumnAt(e.getX(), e.getY());
            return super.onSingleTapUp(e);
        }

    }

}
