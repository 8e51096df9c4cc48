/*
 * Draws a horizontally scrollable PEF line chart for one month, with two slots per day. setData
 * builds one value per slot and places each reading by day and time type. It sets the Y range from
 * the record's maximum and minimum padded by 100, and picks a starting scroll offset. onLayout
 * derives the plot geometry from the view size and repeats the scroll setup. onDraw draws the Y
 * labels, clips to the plot area, then draws the grid, the day labels, gradient-filled segments
 * and coloured points. Drags and flings shift scrollX within [minScrollX, maxScrollX]; single taps
 * go to OnTapListener.
 */
package com.valderel.asthma.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.PefListData;
import com.valderel.asthma.beans.YjyRecordListData;
import com.valderel.asthma.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义PEF专用折线图
 */

public class LineCharView extends View {
    /**
     * x轴线颜色
     */

    private int xyLineColor;

    /**
     * x轴线宽
     */
    private int xyLineWidth;

    /**
     * x轴文字颜色
     */
    private int xyTextColor;

    /**
     * x轴文字字号
     */
    private int xyTextSize;

    /**
     * 折线颜色
     */
    private int lineColor;

    /**
     * 两个点之间的间距
     */
    private float pointInterval;

    /**
     * view 背景
     */
    private int bgColor;

    /**
     * Y轴最大数值
     */
    private int maxValue;

    /**
     * Y轴最小数值
     */
    private int minValue;

    /**
     * view宽度
     */
    private int viewWidth;

    /**
     * view高度
     */
    private int viewHeight;

    private Paint axisPaint;
    private Paint gridPaint;
    private Path gridPath;
    private Paint labelPaint;
    private Paint curvePaint;

    private Paint dayLabelPaint;
    private Paint pointPaint;
    private Path curvePath;

    /**
     * Y轴单位宽高
     */
    private int yLabelWidth;
    private int yLabelHeight;

    /**
     * y轴左断
     */
    private int plotLeft;
    /**
     * y轴右断
     */
    private int plotRight;

    /**
     * y轴方向文字框的顶部
     */
    private int plotTop;
    /**
     * y轴方向文字框的底部
     */
    private int plotBottom;

    /**
     * 可滑动的范围
     */
    private int maxScrollX;
    private int minScrollX;

    /**
     * x轴坐标初始化位置，即:0的位置
     */
    private int scrollX;

    // 标点
    private List<String> dayTimes; // 日的坐标
    // 标点值
    private List<Integer> pefValues; // pef

    // 轨迹结束事件
    private GestureDetector gestureDetector;
    private Scroller scroller;

    /**
     * 滑动过程中最后一次touch位置
     */
    private float lastTouchX = 0;

    /**
     * This listener may be null. It is called only for single taps, and only when the data is wide
     * enough to scroll.
     */
    private OnTapListener tapListener;

    /**
     * Reference PEF that getPointColor compares each reading against, using bands at 60% and 80%
     * of it.
     */
    private int pefBaseline;

    public interface OnTapListener {
        void onTap();
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnTouchEventClickListener(OnTapListener listener) {
        tapListener = listener;
    }

    public LineCharView(Context context) {
        this(context, null);
    }

    public LineCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background defaults to 0, i.e. fully transparent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineChar);
        this.xyLineColor = ta.getColor(R.styleable.LineChar_lcXyLineColor, 0xffffffff);
        this.xyLineWidth = ta.getInt(R.styleable.LineChar_lcXyLineWidth, 2);
        this.xyTextColor = ta.getColor(R.styleable.LineChar_lcXyTextColor, 0xff000000);
        this.xyTextSize = ta.getLayoutDimension(R.styleable.LineChar_lcXyTextSize, 20);
        this.lineColor = ta.getColor(R.styleable.LineChar_lcLineColor, 0xffffffff);
        // getLayoutDimension returns raw pixels for a dimension attribute. This interval is
        // replaced by width / 20 on every layout change.
        this.pointInterval = ta.getLayoutDimension(R.styleable.LineChar_lcPointInterval, 100);
        this.bgColor = ta.getColor(R.styleable.LineChar_lcBgColor, 0x00000);
        ta.recycle();
        dayTimes = new ArrayList<String>();
        pefValues = new ArrayList<Integer>();
        // Paints are built after the attributes are read because their stroke widths and text
        // sizes come from xyLineWidth and xyTextSize.
        initPaints(context);
        gestureDetector = new GestureDetector(context, new FlingTapListener());
        scroller = new Scroller(context);
    }

    /**
     * 填充绘图需要的画笔
     *
     * @param context 上下文
     */
    private void initPaints(Context context) {
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setDither(true);
        axisPaint.setStrokeWidth(xyLineWidth);

        gridPaint = new Paint();
        // With the default line width of 2 this becomes dpToPx(0), a zero stroke width, which
        // Paint draws as a hairline.
        gridPaint.setStrokeWidth(ScreenUtil.getInstance(context).dpToPx(xyLineWidth - 2));
        gridPaint.setColor(0x99c6c6c6);
        gridPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect dash = new DashPathEffect(new float[]{0, 3, 3, 3, 3}, 3);
        gridPaint.setPathEffect(dash);
        gridPath = new Path();

        labelPaint = new Paint();
        labelPaint.setColor(0x99979797);
        labelPaint.setTextSize(ScreenUtil.getInstance(context).dpToPx(8));
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);

        dayLabelPaint = new Paint();
        dayLabelPaint.setAntiAlias(true);
        dayLabelPaint.setDither(true);
        dayLabelPaint.setTextSize(xyTextSize);
        dayLabelPaint.setStyle(Paint.Style.FILL);

        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setDither(true);
        curvePaint.setTextSize(xyTextSize);
        curvePaint.setStyle(Paint.Style.FILL);
        curvePaint.setStrokeWidth((int) (xyLineWidth * 1.8));
        curvePath = new Path();

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setDither(true);
        pointPaint.setColor(getResources().getColor(R.color.white));
        pointPaint.setStyle(Paint.Style.FILL);

        Rect labelRect = new Rect();
        // The label box is sized from the text "000" plus 5 pixels, matching values that valueToY
        // caps at 999.
        labelPaint.getTextBounds("000", 0, "000".length(), labelRect);
        yLabelWidth = labelRect.width() + 5;
        yLabelHeight = labelRect.height();
    }

    /**
     * 根据pef峰值设定点的颜色
     *
     * @param pef pef值
     * @return 点的颜色值
     */
    private int getPointColor(int pef) {
        // Example with baseline 500: the bands are 300 and 400. A pef of 350 gets the 80 colour,
        // 250 gets the 60 colour, and 450 or any value of 0 or less keeps the default colour. A
        // baseline of 0 gives every positive pef the default colour.
        int color = R.color.pef_point_def_color;
        if (pef > 0) {
            if (pef >= 0.6f * pefBaseline && pef <= 0.8f * pefBaseline) {
                color = R.color.pef_point_80_color;
            } else if (pef < 0.6f * pefBaseline) {
                color = R.color.pef_point_60_color;
            }
        }
        return getResources().getColor(color);
    }

    /**
     * Months are compared as strings. Any month outside the two lists, including values outside
     * 1..12, takes the February branch. In that branch, a year divisible by 400 gives 29 days, and
     * a year divisible by 100 but not by 400 gives 28.
     */
    private int daysInMonth(int month, int year) {
        String[] bigMonth = {"1", "3", "5", "7", "8", "10", "12"};
        String[] smallMoth = {"4", "6", "9", "11"};
        List<String> bigList = Arrays.asList(bigMonth);
        List<String> smallList = Arrays.asList(smallMoth);

        int day = 0;
        if (bigList.contains(String.valueOf(month))) {
            day = 31;
        } else if (smallList.contains(String.valueOf(month))) {
            day = 30;
        } else {
            if (((year % 4) == 0) && (((year % 100) != 0) || ((year % 400) == 0))) {
                day = 29;
            } else {
                day = 28;
            }
        }

        return day;
    }

    /**
     * 绘制轴上的网格
     *
     * @param canvas 画布
     */
    private void drawGrid(Canvas canvas) {
        // Draws dashed lines at plotTop and at 1/4, 1/2 and 3/4 of the way down, at the same
        // heights as drawYLabels. Example: with plotTop 30 and plotBottom 230, the lines fall at
        // 30, 80, 130 and 180.
        gridPath.reset();
        gridPath.moveTo(0, plotTop);
        gridPath.lineTo(viewWidth, plotTop);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(0, (plotBottom * 3 + plotTop) / 4);
        gridPath.lineTo(viewWidth, (plotBottom * 3 + plotTop) / 4);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(0, (plotBottom + plotTop) / 2);
        gridPath.lineTo(viewWidth, (plotBottom + plotTop) / 2);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(0, (plotBottom + plotTop * 3) / 4);
        gridPath.lineTo(viewWidth, (plotBottom + plotTop * 3) / 4);
        canvas.drawPath(gridPath, gridPaint);
        axisPaint.setColor(0x99979797);
        // The solid X axis starts at maxScrollX, the x position of slot 0 before any scrolling.
        canvas.drawLine(maxScrollX, plotBottom, viewWidth, plotBottom, axisPaint);
    }

    /**
     * 绘制PEF峰值点
     *
     * @param canvas 画布
     * @param x 点的x轴坐标
     * @param y 点的y轴坐标
     * @param pef pef数值
     */
    private void drawPoint(Canvas canvas, float x, float y, int pef) {
        // A white disc of radius 7 under a coloured disc of radius 4 leaves a 3-pixel white ring.
        pointPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 7, pointPaint);
        pointPaint.setColor(getPointColor(pef));
        canvas.drawCircle(x, y, 4, pointPaint);
    }

    /**
     * 数据值转化为画笔画图时的y轴坐标
     *
     * @param value PEF数值
     * @return 坐标数值
     */
    private float valueToY(int value) {
        // yLen is pixels per PEF unit. Values above 999 are capped, and negative values are drawn
        // as 1. Example: plotTop 30, plotBottom 230, min 200 and max 600 give yLen 0.5, so a value
        // of 400 maps to 230 - 0.5 * 200 = 130.
        float yLen = (float) (plotBottom - plotTop) / (maxValue - minValue);
        if (value > 999) {
            value = 999;
        } else if (value < 0) {
            value = 1;
        }

        return plotBottom - yLen * (value - minValue);
    }

    /**
     * 绘制y轴方向刻度信息
     *
     * @param canvas 画布
     */
    private void drawYLabels(Canvas canvas) {
        // Labels are centred in the left margin and shifted down by half their height to line up
        // with the grid lines. Integer arithmetic with min 200 and max 600 gives the labels 600,
        // 500, 400 and 300.
        canvas.drawText("" + maxValue, (maxScrollX - yLabelWidth) / 2, plotTop + yLabelHeight / 2,
                labelPaint);
        canvas.drawText("" + ((maxValue - minValue) * 3 / 4 + minValue), (maxScrollX - yLabelWidth)
                / 2, (plotBottom + plotTop * 3) / 4 + yLabelHeight / 2, labelPaint);
        canvas.drawText("" + ((maxValue - minValue) / 2 + minValue), (maxScrollX - yLabelWidth) / 2,
                (plotBottom + plotTop) / 2 + yLabelHeight / 2, labelPaint);
        canvas.drawText("" + ((maxValue - minValue) / 4 + minValue), (maxScrollX - yLabelWidth) / 2,
                (plotBottom * 3 + plotTop) / 4 + yLabelHeight / 2, labelPaint);
    }

    @SuppressLint("ResourceAsColor")
    private void drawCurve(Canvas canvas) {
        // Each day's label sits on its even slot. dayTimes holds 1-based slot numbers, so slot 0
        // ("1") reads 1/2+1 = 1日 and slot 2 ("3") reads 2日. The first label is left-aligned at its
        // tick; the others are centred on their ticks.
        for (int j = 0; j < dayTimes.size(); j++) {
            int tempght = (int) (j * pointInterval) + scrollX;
            if (j % 2 == 0) {
                dayLabelPaint.setColor(0x99979797);
                float linePoint = (float) tempght;
                canvas.drawCircle(linePoint, plotBottom - 1, xyLineWidth * 2, dayLabelPaint);
                String currentDay = (Integer.valueOf(dayTimes.get(j)) / 2 + 1) + "日";
                dayLabelPaint.setColor(0x99979797);
                float stringPoint = j == 0 ? linePoint : linePoint
                        - (dayLabelPaint.measureText(currentDay) / 2);
                canvas.drawText(currentDay, stringPoint, plotBottom + xyTextSize + xyLineWidth * 2,
                        dayLabelPaint);
            }
        }
        // Only slots with a reading above 0 become points, each stored as {x, y, pef}. Empty slots
        // are skipped, so a segment joins the nearest recorded readings across any gap.
        List<int[]> points = new ArrayList<int[]>();
        for (int i = 0; i < dayTimes.size(); i++) {
            int dx = (int) (i * pointInterval) + scrollX;
            if (pefValues.get(i) > 0) {
                points.add(new int[]{dx, (int) valueToY(pefValues.get(i)), pefValues.get(i)});
            }
        }
        if (points.size() > 1) {
            for (int i = 0; i < points.size() - 1; i++) {
                int[] p1 = points.get(i);
                int[] p2 = points.get(i + 1);

                // draw gradient
                int gradientTop = p1[1] > p2[1] ? p2[1] : p1[1];
                int startColor = 0x610097FF;
                int endColor = 0x005EE0FF;
                LinearGradient gradient = new LinearGradient(p1[0], gradientTop, p1[0], plotBottom, startColor,
                        endColor, Shader.TileMode.REPEAT);
                curvePaint.setShader(gradient);
                curvePaint.setColor(xyTextColor);
                curvePath.reset();
                curvePath.moveTo(p1[0], p1[1]);
                curvePath.lineTo(p2[0], p2[1]);
                curvePath.lineTo(p2[0], plotBottom);
                curvePath.lineTo(p1[0], plotBottom);
                curvePath.close();
                canvas.drawPath(curvePath, curvePaint);

                // draw line
                LinearGradient gradient1 = new LinearGradient(p1[0], p1[1], p2[0], p2[1], getPointColor(p1[2]), getPointColor(p2[2]),
                        Shader.TileMode.MIRROR);
                curvePaint.setShader(gradient1);
                curvePaint.setColor(xyTextColor);
                canvas.drawLine(p1[0], p1[1], p2[0], p2[1], curvePaint);
            }
        }

        // Points are drawn after all segments so that they sit on top of the lines and fills.
        for (int i = 0; i < points.size(); i++) {
            int[] p = points.get(i);
            drawPoint(canvas, p[0], p[1], p[2]);
        }

        curvePaint.setStyle(Paint.Style.FILL);
        curvePaint.setColor(bgColor);
        curvePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        RectF curveRect = new RectF(0, 0, plotLeft, viewHeight);
        canvas.drawRect(curveRect, curvePaint);
    }

    /**
     * 提供data接口，接收要显示的数据
     */
    public void setData(YjyRecordListData yjy, int year, int month, int baseline) {
        // A null record returns early and keeps the previous data and scroll position.
        if (yjy == null) {
            return;
        }
        pefBaseline = baseline;
        // Two slots per day, so a 30-day month gives 60 slots, all starting at 0 (no reading).
        int dayLen = daysInMonth(month, year) * 2;
        int maxPef = 0;
        int minPef = 0;
        // If either bound is empty, both stay 0. Otherwise the range is padded by 100 and clamped
        // to [1, 999]: for example, pefMax 450 and pefMin 250 give 550 and 150.
        boolean isMaxMinNull = TextUtils.isEmpty(yjy.pefMax) || TextUtils.isEmpty(yjy.pefMin);
        if (!isMaxMinNull) {
            maxPef = Math.min(999, Integer.parseInt(yjy.pefMax) + 100);
            minPef = Math.max(1, Integer.parseInt(yjy.pefMin) - 100);
        }
        List<Integer> pefIntegerList = new ArrayList<Integer>();
        List<String> dayTimeList = new ArrayList<String>();
        for (int i = 1; i <= dayLen; i++) {
            dayTimeList.add(i + "");
            pefIntegerList.add(0);
        }

        List<PefListData> pefList = yjy.pefList;
        if (pefList != null && pefList.size() > 0) {
            for (int i = 0; i < pefList.size(); i++) {
                PefListData data = pefList.get(i);
                int index = Integer.valueOf(data.dayIndex);
                int pef = Integer.valueOf(data.pef);

                int addIndex = 0;
                // A time type of 1 fills the even slot of the day and any other value fills the
                // odd slot: day 3 maps to slot 4 or 5. A later reading for the same slot
                // overwrites an earlier one. A day outside the month's range throws
                // IndexOutOfBoundsException.
                if (Integer.valueOf(data.timeType) == 1) {
                    addIndex = index * 2 - 2;
                } else {
                    addIndex = index * 2 - 1;
                }

                pefIntegerList.set(addIndex, pef);
            }
        }

        if (pefIntegerList.size() != dayTimeList.size()) {
            throw new IllegalArgumentException("坐标轴点和坐标轴点的值的个数必须一样!");
        }

        pefValues = pefIntegerList;
        dayTimes = dayTimeList;

        maxValue = maxPef;
        minValue = minPef;
        pefBaseline = baseline;

        // maxScrollX puts slot 0 half an interval right of plotLeft; minScrollX brings the end of
        // the last slot to the right edge. Before the first layout, viewWidth is 0, and onLayout
        // recomputes both bounds. Example: width 400 gives interval 20, maxScrollX 30, and for 60
        // slots minScrollX -800.
        minScrollX = viewWidth - (int) (dayTimes.size() * pointInterval);
        maxScrollX = (int) (pointInterval / 2) + plotLeft;
        scrollX = maxScrollX;
        // Scrolls so that the first slot with a reading lands at maxScrollX, clamped to the
        // bounds. Example: a first reading at slot 10 with interval 20 gives scrollX = 30 - 200 =
        // -170. With no readings, scrollX stays at maxScrollX.
        for (int i = 0; i < dayTimes.size(); i++) {
            int ix = scrollX - (int) (i * pointInterval);
            if (pefValues.get(i) > 0) {
                if (ix < minScrollX) {
                    scrollX = minScrollX;
                } else if (ix > maxScrollX) {
                    scrollX = maxScrollX;
                } else {
                    scrollX = ix;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The fling was started with the velocity negated, so subtracting the scroller's movement
        // restores the finger's direction. A rightward fling lowers currX, which makes length
        // positive and raises scrollX, just as a rightward drag does. Calling invalidate keeps
        // frames coming until the fling ends.
        if (scroller.computeScrollOffset()) {
            float currentTouchX = scroller.getCurrX();
            float length = lastTouchX - currentTouchX;
            lastTouchX = currentTouchX;
            if (scrollX + length > maxScrollX) {
                scrollX = maxScrollX;
            } else if (scrollX + length < minScrollX) {
                scrollX = minScrollX;
            } else {
                scrollX = (int) (scrollX + length);
            }
            invalidate();
        }
    }

    public int getBgColor() {
        return bgColor;
    }

    public float getInterval() {
        return pointInterval;
    }

    public int getLinecolor() {
        return lineColor;
    }

    public int getMaxXinit() {
        return maxScrollX;
    }

    public int getMinXinit() {
        return minScrollX;
    }

    public int getXinit() {
        return scrollX;
    }

    public int getXylinecolor() {
        return xyLineColor;
    }

    public int getXylinewidth() {
        return xyLineWidth;
    }

    public int getXytextcolor() {
        return xyTextColor;
    }

    public int getXytextsize() {
        return xyTextSize;
    }

    public List<String> getdayTime() {
        return dayTimes;
    }

    public List<Integer> getpefValue() {
        return pefValues;
    }

    public int getxStart() {
        return plotLeft;
    }

    public int getyEnd() {
        return plotBottom;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The labels are drawn before clipping so they stay in the left margin. The clip starts 7
        // pixels left of slot 0's position so that its point, of radius 7, is not cut off.
        drawYLabels(canvas);

        canvas.clipRect(maxScrollX - 7, plotTop + 0, viewWidth + 0, viewHeight, Region.Op.INTERSECT);
        drawGrid(canvas);
        drawCurve(canvas);
    }

    /**
     * 重新布局时计算绘图区域和初始滑动位置
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            // Twenty slots, or ten days, fit across the width. The plot starts 30 pixels from the
            // top and ends above the room needed for the day labels and tick dots.
            pointInterval = (float) viewWidth / 20;
            plotLeft = (int) pointInterval;
            plotRight = viewWidth;
            plotTop = 30;
            plotBottom = viewHeight - xyTextSize - (xyLineWidth * 2) - 3;
            minScrollX = viewWidth - (int) (dayTimes.size() * pointInterval);
            maxScrollX = (int) (pointInterval / 2) + plotLeft;
            scrollX = maxScrollX;
            for (int i = 0; i < dayTimes.size(); i++) {
                int ix = scrollX - (int) (i * pointInterval);
                if (pefValues.get(i) > 0) {
                    if (ix < minScrollX) {
                        scrollX = minScrollX;
                    } else if (ix > maxScrollX) {
                        scrollX = maxScrollX;
                    } else {
                        scrollX = ix;
                    }
                    break;
                }
            }
            // This colour is applied only on layout changes; setBgColor by itself does not repaint
            // the view.
            setBackgroundColor(bgColor);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch first stops a running fling.
        scroller.abortAnimation();
        // If every slot fits between plotLeft and the right edge, the event is not consumed, so no
        // scrolling and no tap callback occur. Empty data always takes this path. Example: 60
        // slots of 20 pixels need 1200 pixels, more than the 380 available at width 400.
        if ((pointInterval * pefValues.size()) <= (viewWidth - plotLeft)) {
            return false;
        }
        // The detector only handles flings and taps; drags are applied directly below.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentTouchX = event.getX();
                // The content follows the finger by the distance moved since the last event,
                // clamped to the scroll bounds.
                float length = currentTouchX - lastTouchX;
                lastTouchX = event.getX();

                if (scrollX + length > maxScrollX) {
                    scrollX = maxScrollX;
                } else if (scrollX + length < minScrollX) {
                    scrollX = minScrollX;
                } else {
                    scrollX = (int) (scrollX + length);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * None of the setters below recompute paints, call invalidate or request layout. Paints keep
     * the sizes they were built with in the constructor.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Any interval set here is replaced by width / 20 on the next layout change.
     */
    public void setInterval(float interval) {
        this.pointInterval = interval;
    }

    public void setLinecolor(int linecolor) {
        this.lineColor = linecolor;
    }

    public void setMaxXinit(int maxXinit) {
        this.maxScrollX = maxXinit;
    }

    public void setMinXinit(int minXinit) {
        this.minScrollX = minXinit;
    }

    public void setXinit(int xinit) {
        this.scrollX = xinit;
    }

    public void setXylinecolor(int xylinecolor) {
        this.xyLineColor = xylinecolor;
    }

    /**
     * Stroke widths were fixed when the paints were built; this value still affects tick dot
     * radius, label offsets and plotBottom on the next layout change.
     */
    public void setXylinewidth(int xylinewidth) {
        this.xyLineWidth = xylinewidth;
    }

    public void setXytextcolor(int xytextcolor) {
        this.xyTextColor = xytextcolor;
    }

    public void setXytextsize(int xytextsize) {
        this.xyTextSize = xytextsize;
    }

    public void setxStart(int xStart) {
        this.plotLeft = xStart;
    }

    public void setyEnd(int yEnd) {
        this.plotBottom = yEnd;
    }

    private class FlingTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling starts from the last touch x with the velocity negated, an unbounded x
            // range and y fixed at 0. computeScroll turns the scroller's movement into scrollX
            // changes.
            scroller.fling((int) lastTouchX, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            invalidate();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Passes through to the default; drag scrolling is handled in onTouchEvent instead.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (tapListener != null) {
                tapListener.onTap();
            }
            return super.onSingleTapUp(e);
        }
    }
}
