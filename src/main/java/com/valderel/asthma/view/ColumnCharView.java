/*
 * Draws a horizontally scrollable bar chart with one bar per day of a month. Each bar's height
 * follows that day's duration, capped at 30, against three dashed grid lines labelled 10, 20 and
 * 30 min. setData expands a sparse list of WHQHisData records into zero-filled per-day lists and
 * recomputes the geometry from the current view size, and onLayout recomputes it again whenever
 * the size changes. Drags in onTouchEvent, and flings run by the Scroller through computeScroll,
 * move scrollX between minScrollX and maxScrollX; onDraw uses scrollX as the left edge of the
 * first bar. A tap is mapped to a 1-based day index, toggles the highlight and notifies the
 * listener.
 */
package com.valderel.asthma.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valderel.asthma.beans.WHQHisData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WHQ月使用情况自定义柱状图
 */
public class ColumnCharView extends View {
    private int defaultValue;
    private int viewWidth;//获得控件宽度
    private int viewHeight;//获得控件高度
    private int axisWidth;//y轴宽度
    private int fillColor; // 填充的颜色

    /**
     * Holds the day-number strings "1" to n built by setData; its size decides how many bars
     * onDraw draws and bounds the scroll range.
     */
    private List<String> dateLabels;//x轴标注    日
    /**
     * Holds the duration for each day, with 0 for days that have no record; onDraw draws values
     * above 30 at full height.
     */
    private List<Integer> durations;//yi轴
    private List<Integer> recordCounts;//每一天的用药次数
    /**
     * Width of one bar slot. onLayout sets it to width/10 and setData to (width - axisWidth)/10,
     * so about ten slots are visible at once.
     */
    private float columnWidth;

    private Scroller scroller;
    /**
     * Last finger x while dragging, and the last Scroller position while flinging, so that each
     * step applies only the change since the previous one.
     */
    private float lastTouchX = 0;

    /**
     * Smallest scrollX, at which the last bar's right edge meets the view's right edge; for
     * example, width 1000, column 100 and 31 days give 1000 - 3100 = -2100.
     */
    private int minScrollX;

    /**
     * Largest scrollX, equal to axisWidth, so the first bar can start no further right than the
     * y-axis labels; it also serves as the clip edge and the label x.
     */
    private int maxScrollX;

    private int labelWidth;
    private int labelHeight;
    private GestureDetector gestureDetector;

    private int backgroundColor;//背景色，默认透明
    private int rightEdge;
    /**
     * Left edge x of the first bar; it decreases as the user scrolls toward later days.
     */
    private int scrollX;

    private Paint linePaint;
    private Paint strokePaint;
    private Paint gridPaint;
    private Paint axisPaint;
    private Paint labelPaint;
    private Paint dayPaint;
    private Paint barPaint;
    private Paint whitePaint;

    private int labelGap; // 坐标值与点的间隔偏移
    private int barPadding; // 柱形与x坐标之间的偏移
    private int textColor;//标注颜色
    private int textSize;//


    private int gridTop; // 网格上边界
    private int gridBottom; // 网格下边界
    private int barRadius;

    private boolean hasSelection = false;

    private Handler handler;
    /**
     * 1-based day of the highlighted bar; it only counts while hasSelection is true.
     */
    private int selectedIndex = 0;

    private float lastX = 0;
    private Runnable hideSelectionRunnable = new Runnable() {
        @Override
        public void run() {
            hasSelection = false;
            postInvalidate();
        }
    };
    private Path gridPath;
    private Path guidePath;
    private OnColumnSelectedListener listener;

    public interface OnColumnSelectedListener {
        public void onColumnSelected(int position);
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Velocity is negated so the scroller runs opposite to the finger. computeScroll
            // subtracts its position, so a rightward fling makes scrollX grow.
            scroller.fling((int) lastTouchX, 0, -(int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            // Requests a redraw; during drawing the view calls computeScroll, which advances the
            // fling one frame at a time.
            invalidate();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) { //点击柱形时显示选中背景
            // The tap position is converted to a day in selectColumnAt; the y value plays no part
            // there.
            selectColumnAt(e.getX(), e.getY());
            return super.onSingleTapUp(e);
        }
    }


    public ColumnCharView(Context context) {
        this(context, null);
    }

    public ColumnCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultValue = -1;
        barPadding = 2;
        labelGap = 2;
        textColor = 0xff000000;
        textSize = 20;
        fillColor = -1;
        // Starts at 100 and is replaced once onLayout or setData has a real view width.
        columnWidth = 100.0f;
        backgroundColor = 0;
        // Half the bar width; each bar is 2 × barRadius wide and centred in its slot.
        barRadius = dpToPx(5);
        handler = new Handler();
        dateLabels = new ArrayList<String>();
        durations = new ArrayList<Integer>();
        initPaints(context);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());//手势监听类
        this.scroller = new Scroller(context);//用于滑动辅助工具，使用手势滑动，控制滑动的速度和距离
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel, so 1.5 dp at density 3 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @param month 月
     * @param year  年
     * @return 参数月的天数
     */
    public static int daysInMonth(int month, int year) {
        String[] day31 = {"1", "3", "5", "7", "8", "10", "12"};
        String[] day30 = {"4", "6", "9", "11"};

        List<String> g31 = Arrays.asList(day31);
        List<String> g30 = Arrays.asList(day30);

        // Months are matched by their string form. Any month outside both lists, including 2 but
        // also out-of-range values such as 0 or 13, falls through to the leap-year rule, so a year
        // divisible by 100 but not by 400 gets 28.
        if (g31.contains(String.valueOf(month))) {
            return 31;
        }
        if (g30.contains(String.valueOf(month))) {
            return 30;
        }
        if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
            return 29;
        } else {
            return 28;
        }
    }

    /**
     * @param x 当前位置
     * @param y
     */
    private void selectColumnAt(float x, float y) {
        // Taps over the y-axis label area left of maxScrollX are ignored.
        if (x < maxScrollX) return;//在x轴之前点击
        // Counts the whole slots scrolled out of view to the left. The next line finds the x where
        // the first, partly visible slot ends and measures how far past it the tap landed.
        // Example: maxScrollX 100, scrollX -150, column 100 gives 2 hidden slots and 50 px hidden;
        // the first visible slot ends at 150. A tap at 120 gives moved -30 and index 3, while a
        // tap at 260 gives moved 110 and index 2 + 1 + 1 + 1 = 5.
        int index = (int) ((maxScrollX - scrollX) / columnWidth);//去除当前屏幕框右边有几个像素，又由整除到向上取整
        float moved = x - ((columnWidth - (maxScrollX - scrollX) % columnWidth) + maxScrollX);
        if (moved >= 0) {
            index = index + 1;
            index += (int) (moved / columnWidth) + 1;
        } else {
            index = index + 1;
        }
        // Accepts only 1-based indices that point at an existing day.
        if (index <= 0 || index - 1 >= durations.size()) return;
        // Tapping the highlighted bar again clears the highlight without calling the listener.
        if (index == selectedIndex && hasSelection) {
            hasSelection = false;
        } else {
            selectedIndex = index;
            hasSelection = true;
            if (listener != null) {
                listener.onColumnSelected(selectedIndex);
            }
        }
        invalidate();
    }

    private void initPaints(Context context) {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStrokeWidth(2);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(dpToPx(2));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(dpToPx(1)); // 网格线的粗细
        gridPaint.setColor(0x99979797); // 灰色网格线
        gridPaint.setStyle(Paint.Style.STROKE);
        // Gives the grid lines a dotted, dashed look; the sizes are in pixels.
        DashPathEffect effects = new DashPathEffect(new float[]{0, 3, 3, 3, 3}, 3);
        gridPaint.setPathEffect(effects);
        gridPath = new Path();


        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setDither(true);
        axisPaint.setStrokeWidth(dpToPx(1));

        labelPaint = new Paint();
        labelPaint.setColor(0xFF3D3D3D);//y轴字体颜色
        labelPaint.setTextSize(dpToPx(6));
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setDither(true);
        dayPaint.setTextSize(textSize);
        dayPaint.setStyle(Paint.Style.FILL);


        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);
        barPaint.setTextSize(textSize);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(dpToPx(1.5f));


        guidePath = new Path();

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setDither(true);
        whitePaint.setColor(0xFFFFFFFF);
        whitePaint.setStyle(Paint.Style.FILL);

        // The measured size of this sample label drives axisWidth and the vertical centring of the
        // y labels, so it must be set before setData or onLayout runs.
        Rect bounds = new Rect();
        labelPaint.getTextBounds("30 000", 0, "30 000".length(), bounds);
        labelWidth = bounds.width();
        labelHeight = bounds.height();

    }

    /**
     * @param year  年
     * @param month 月
     * @param list  明细数据
     */
    public void setData(int year, int month, ArrayList<WHQHisData> list) {
        // Builds lists sized to the month, with every day starting at 0, so days that have no
        // record still get an empty bar.
        int max = daysInMonth(month, year);
        List<Integer> nums = new ArrayList<Integer>();//每一天的用药时长
        List<Integer> num = new ArrayList<Integer>();//每一天的用药次数
        List<String> dayList = new ArrayList<String>();//每月 每一天
        for (int i = 1; i <= max; i++) {
            dayList.add(i + "");
            nums.add(0);
            num.add(0);
        }
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                WHQHisData data = list.get(i);
                int dayindes = -1;
                int length = -1;
                int count = -1;
                // Empty strings leave the value at -1, which means skip. Non-numeric text makes
                // Integer.valueOf throw NumberFormatException, and a dayIndex outside 1..max makes
                // the set calls below throw IndexOutOfBoundsException.
                if (!TextUtils.isEmpty(data.dayIndex)) {
                    dayindes = Integer.valueOf(data.dayIndex);
                }
                if (!TextUtils.isEmpty(data.length)) {
                    length = Integer.valueOf(data.length);
                }
                if (!TextUtils.isEmpty(data.recordCount)) {
                    count = Integer.valueOf(data.recordCount);
                }
                if (dayindes != -1) {
                    if (length != -1) {
                        // A later record for the same day overwrites an earlier one.
                        nums.set(dayindes - 1, length);
                    }
                    if (count != -1) {
                        num.set(dayindes - 1, count);
                    }
                }

            }
        }
        recordCounts = num;
        durations = nums;
        dateLabels = dayList;
        // Reads the current size, which is 0 before the first layout; onLayout then recomputes the
        // geometry once the size changes.
        viewWidth = getWidth();
        viewHeight = getHeight();

        // The axis area is 1.5 times the measured label width.
        axisWidth = (int) (labelWidth * 1.5);
        rightEdge = viewWidth;//x轴的柱子右边Edge
        scrollX = axisWidth;
        gridTop = 30;
        // Leaves room below the grid for the day labels; height 400, textSize 20 and barPadding 2
        // give 400 - 20 - 4 - 3 = 373.
        gridBottom = viewHeight - textSize - barPadding * 2 - 3;
        columnWidth = (float) (rightEdge - axisWidth) / 10;//单个柱形的宽度

        minScrollX = viewWidth - (int) (dayList.size() * columnWidth);
        maxScrollX = axisWidth;
        // Scrolls so that the first day with a positive duration sits at the left edge, clamped to
        // the scroll range. With axisWidth 60, column 94 and data first on day 6, this gives 60 -
        // 470 = -410 before clamping. If no day has data, scrollX stays at axisWidth.
        for (int i = 0; i < dayList.size(); i++) {
            int currentX = scrollX - (int) (i * columnWidth);
            if (durations.get(i) > 0 || durations.get(i) > 0) {
                if (currentX < minScrollX) {
                    currentX = minScrollX;
                } else if (currentX > maxScrollX) {
                    currentX = maxScrollX;
                }
                scrollX = currentX;
                break;
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Takes the Scroller's movement since the last frame, applies it to scrollX with
            // clamping, and keeps redrawing until computeScrollOffset returns false.
            float x = lastTouchX - scroller.getCurrX();
            lastTouchX = scroller.getCurrX();
            float newX = scrollX + x;
            scrollX = newX > maxScrollX ? maxScrollX : newX < minScrollX ? minScrollX : (int) newX;
            invalidate();
        }
    }

    /**
     * Y轴框架设计
     *
     * @param canvas
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Draw the edges
        gridPath.reset();
        // Draws three dashed lines: at gridTop and at one third and two thirds of the way down.
        // With top 30 and bottom 373, the integer maths gives (373 + 60)/3 = 144 and (746 + 30)/3
        // = 258; every line starts 5 px right of the axis.
        gridPath.moveTo(axisWidth + 5, gridTop);//横坐标
        gridPath.lineTo(viewWidth, gridTop);//
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(axisWidth + 5, (gridBottom + gridTop * 2) / 3);//横坐标
        gridPath.lineTo(viewWidth, (gridBottom + gridTop * 2) / 3);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(axisWidth + 5, (gridBottom * 2 + gridTop) / 3);//横坐标
        gridPath.lineTo(viewWidth, (gridBottom * 2 + gridTop) / 3);
        canvas.drawPath(gridPath, gridPaint);
        //===画y轴分隔线End

        canvas.drawText("30 min", maxScrollX - labelWidth, gridTop + labelHeight / 2, labelPaint);


        // The label x puts the text just left of maxScrollX, and adding labelHeight/2 to the
        // baseline centres the text vertically on its grid line.
        canvas.drawText("20 min", maxScrollX - labelWidth, (gridBottom + gridTop * 2) / 3 + labelHeight / 2, labelPaint);
        canvas.drawText("10 min", maxScrollX - labelWidth, (gridBottom * 2 + gridTop) / 3 + labelHeight / 2, labelPaint);
        //画最下面一条线
        canvas.clipRect(maxScrollX, 0, viewWidth, viewHeight, Region.Op.INTERSECT);
        linePaint.setColor(0x99979797);
        canvas.drawLine(0, gridBottom, rightEdge, gridBottom, linePaint);//最下面那条线
        int size = dateLabels.size();
        for (int i = 0; i < size; i++) {
            // Left edge of slot i, shifted by the current scroll.
            float distance = i * columnWidth + scrollX;

            // 画单个的柱形
            int count = durations.get(i);
            if (hasSelection && i + 1 == selectedIndex) {
                barPaint.setColor(0xff62C1FB);
            } else {
                barPaint.setColor(0xffB1DFFB);
            }
            // The bar top is interpolated between gridBottom (value 0) and gridTop (value 30);
            // with count 15, top 30 and bottom 373, this gives 373 × 0.5 + 30 × 0.5 = 201.5. A
            // count of 0 draws no height.
            if (count <= 30) { // 柱形长度不到30，画小圆角
                float scale = ((float) count) / 30;
                canvas.drawRoundRect(
                        new RectF(columnWidth / 2 - barRadius + distance,
                                gridBottom * (1 - scale) + gridTop * scale,
                                columnWidth / 2 + barRadius + distance,
                                gridBottom), 20, 20, barPaint);
            } else {
                canvas.drawRoundRect(
                        new RectF(columnWidth / 2 - barRadius + distance,
                                gridTop, columnWidth / 2 + barRadius
                                + distance, gridBottom), barRadius,
                        barRadius, barPaint); // 画圆角
            }
            dayPaint.setColor(0xffBBBEC1);
            /**
             * ==========绘制标签字体
             */
            String label2 = Integer.valueOf(dateLabels.get(i)) + "日";
            canvas.drawText(label2,
                    distance + columnWidth / 2 - dayPaint.measureText(label2) / 2,
                    gridBottom + textSize + barPadding * 2, dayPaint);

        }
    }

    /**
     * resize一些参数
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs only on a size change, so same-size relayouts keep the current scroll and data.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            // Unlike setData, this makes the axis area exactly one column wide and divides the
            // full width by 10.
            columnWidth = viewWidth / 10.0f;//单个柱形的宽度
            axisWidth = (int) columnWidth;
            rightEdge = viewWidth;
            gridTop = 30;//图表上边框点
            gridBottom = viewHeight - textSize - barPadding * 2 - 3;//图表下框
            // Before setData, dateLabels is empty, so minScrollX equals viewWidth and the loop
            // below does nothing.
            minScrollX = viewWidth - (int) (dateLabels.size() * columnWidth);//能够滑动的x最小值。
            maxScrollX = axisWidth;
            scrollX = maxScrollX;
            for (int i = 0; i < dateLabels.size(); i++) {
                int currentX = scrollX - (int) (i * columnWidth);
                if (durations.get(i) > 0 || durations.get(i) > 0) {
                    if (currentX < minScrollX) {
                        currentX = minScrollX;
                    } else if (currentX > maxScrollX) {
                        currentX = maxScrollX;
                    }
                    scrollX = currentX;
                    break;
                }
            }
            // Set the background color
            setBackgroundColor(backgroundColor);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    
    @Override
    public boolean onTouchEvent(MotionEvent event) {//滑动效果处理
        // Any touch stops a fling that is still running.
        scroller.abortAnimation();
        // When every bar already fits, the event is refused before it reaches gestureDetector, so
        // taps do not select bars either.
        if (columnWidth * durations.size() <= viewWidth - axisWidth) {//数据未超出坐标长度时禁止滑动
            return false;
        }
        // The detector sees every event, so taps and flings are recognised alongside the manual
        // drag handling below.
        gestureDetector.onTouchEvent(event);//点击和滑动代理
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);//禁止父布局拦截事件，
                return true;
            case MotionEvent.ACTION_MOVE:
                // Drags are amplified: a 10 px finger move scrolls the chart 15 px.
                float x = (event.getX() - lastTouchX) * 1.5f;
                lastTouchX = event.getX();
                float newX = scrollX + x;
                scrollX = newX > maxScrollX ? maxScrollX : newX < minScrollX ? minScrollX : (int) newX;
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL: {
                // Estimates a fling speed from the last step: 30 px gives 3000, clamped to ±8000.
                // ACTION_UP falls to the default branch, so flings on release come from onFling.
                float velocity = (event.getX() - lastX) * 100;
                velocity = velocity > 8000 ? 8000 : velocity < -8000 ? -8000 : velocity;
                this.scroller.fling((int) lastTouchX, 0, -(int) velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                break;
            }

            default:
                return true;
        }
        invalidate();
        return true;
    }


    /**
     * The listener receives the 1-based day index of a newly highlighted bar.
     */
    public void setOnTouchEventClickListener(OnColumnSelectedListener mListener) {
        this.listener = mListener;
    }
}
