/*
 * Draws a fixed, non-scrolling bar chart of 30 equal slots, with each bar's height following a
 * duration capped at 30, against three dashed grid lines labelled 10, 20 and 30 min. setValue
 * strips and splits a date string into axis labels and fills the per-slot duration and count lists
 * from whqList by list position. onLayout and setValue both derive the slot width from the view
 * width minus labelWidth. onDraw writes the record count above the highlighted bar when
 * hasSelection is set, and puts a dot and a date label under slots 0, 4, 9, 14, 19, 24 and the
 * last one.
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
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valderel.asthma.beans.AsthmaReportFromData;
import com.valderel.asthma.beans.WHQHisData;
import com.valderel.asthma.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * WHQ月使用情况自定义柱状图
 */
public class ColumnCharView2 extends View {
    private int emptyColor;
    private int viewWidth;//获得控件宽度
    private int viewHeight;//获得控件高度
    private int leftX;//x轴左边界
    private int unusedColor; // 填充的颜色

    /**
     * Holds "1" to "30"; onDraw uses only its size, as the number of bars.
     */
    private List<String> dayLabels;//x轴标注    日
    private List<Integer> durations;//yi轴
    /**
     * Width of one slot; the 30 slots span from leftX to the view's right edge.
     */
    private float columnSpacing;//柱间距、

    /**
     * x of slot 0's left edge, equal to leftX, so the bars start right of the y labels drawn at x
     * 0.
     */
    private int offsetX;
    private int labelWidth;
    private int labelHeight;
    private float lastTouchX = 0;

    private int backgroundColor;//背景色，默认透明
    private int rightEdge;

    private Paint strokePaint;
    private Paint gridPaint;
    private Paint thinPaint;
    private Paint axisLabelPaint;
    private Paint labelPaint;
    private Paint baselinePaint;
    private Paint barPaint;
    private Paint whitePaint;

    /**
     * One dp in pixels; it scales the tick-dot radius and the gap below the baseline.
     */
    private int unitSize;
    private int spacing; // 坐标值与点的间隔偏移
    private int textColor;//标注颜色
    private int textSize;//


    private int gridTop; // 网格上边界
    private int gridBottom; // 网格下边界
    private int barRadius;

    private boolean hasSelection = false;

    private Handler handler;
    private int selectedIndex = 0;

    private Path gridPath;
    private Path unusedPath;
    private OnChartClickListener listener;
    /**
     * Raw x-axis labels from setValue. onDraw reads entries 0 to 6 only. Each setValue call
     * replaces the contents of this list.
     */
    private ArrayList<String> dateLabels = new ArrayList<String>();
    /**
     * Per-slot record counts that onDraw prints above the highlighted bar.
     */
    private List<Integer> recordCounts;
    /**
     * Number of slots that setValue divides the width by.
     */
    private int dayCount;

    public interface OnChartClickListener {
    }


    public ColumnCharView2(Context context) {
        this(context, null);
    }

    public ColumnCharView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyColor = -1;
        unitSize = ScreenUtil.getInstance(context).dpToPx(1);
        spacing = 2;
        textColor = 0xff000000;
        textSize = ScreenUtil.getInstance(context).dpToPx(6);
        unusedColor = -1;
        // Starts at 100 until onLayout or setValue computes it from the real width.
        columnSpacing = 100.0f;
        backgroundColor = 0;
        dayCount = 30;
        barRadius = dpToPx(2.3f);
        handler = new Handler();
        dayLabels = new ArrayList<String>();
        durations = new ArrayList<Integer>();
        initPaints(context);
    }

    private int dpToPx(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initPaints(Context context) {
        baselinePaint = new Paint();
        baselinePaint.setAntiAlias(true);
        baselinePaint.setDither(true);
        baselinePaint.setStrokeWidth(ScreenUtil.getInstance(context).dpToPx(0.5f));
        baselinePaint.setColor(0xff979797);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(dpToPx(2));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(dpToPx(1)); // 网格线的粗细
        gridPaint.setColor(0x99C6C6C6); // 灰色网格线
        gridPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect effects = new DashPathEffect(new float[]{0, 3, 3, 3, 3}, 3);
        gridPaint.setPathEffect(effects);
        gridPath = new Path();


        thinPaint = new Paint();
        thinPaint.setAntiAlias(true);
        thinPaint.setDither(true);
        thinPaint.setStrokeWidth(dpToPx(1));

        axisLabelPaint = new Paint();
        axisLabelPaint.setColor(0xff979797);//y轴字体颜色
        axisLabelPaint.setTextSize(dpToPx(6));
        axisLabelPaint.setAntiAlias(true);
        axisLabelPaint.setDither(true);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextSize(dpToPx(6));
        labelPaint.setColor(0xff979797);
        labelPaint.setStyle(Paint.Style.FILL);


        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);
        barPaint.setTextSize(textSize);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(dpToPx(1.5f));


        unusedPath = new Path();

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setDither(true);
        whitePaint.setColor(0xFFFFFFFF);
        whitePaint.setStyle(Paint.Style.FILL);

        // labelWidth becomes the left margin for the grid and bars, and labelHeight centres the
        // axis text on each grid line.
        Rect bounds = new Rect();
        axisLabelPaint.getTextBounds("30min", 0, "30min".length(), bounds);
        labelWidth = bounds.width();
        labelHeight = bounds.height();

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
        // Places the grid lines at gridTop and at one third and two thirds of the way down,
        // starting 5 px right of the label area.
        gridPath.moveTo(leftX + 5, gridTop);//横坐标
        gridPath.lineTo(viewWidth, gridTop);//
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(leftX + 5, (gridBottom + gridTop * 2) / 3);//横坐标
        gridPath.lineTo(viewWidth, (gridBottom + gridTop * 2) / 3);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(leftX + 5, (gridBottom * 2 + gridTop) / 3);//横坐标
        gridPath.lineTo(viewWidth, (gridBottom * 2 + gridTop) / 3);
        canvas.drawPath(gridPath, gridPaint);
        //===画y轴分隔线End

        //画3个刻度
        canvas.drawText("30 min", 0, gridTop + labelHeight / 2, axisLabelPaint);
        canvas.drawText("20 min", 0, (gridBottom + gridTop * 2) / 3 + labelHeight / 2, axisLabelPaint);
        canvas.drawText("10 min", 0, (gridBottom * 2 + gridTop) / 3 + labelHeight / 2, axisLabelPaint);
        //画最下面一条线
        canvas.drawLine(offsetX + columnSpacing / 2, gridBottom, rightEdge - columnSpacing / 2, gridBottom, baselinePaint);//最下面那条线
        int size = dayLabels.size();
        for (int i = 0; i < size; i++) {
            float distance = i * columnSpacing;
            float draftX = offsetX + distance;
            // 画单个的柱形
            float count = durations.get(i);
            if (hasSelection && i + 1 == selectedIndex) {
                barPaint.setColor(0xffA3E5FF);
                String label2 = String.valueOf(recordCounts.get(i)) + "次";
                float scale = count / 30;
                // Places the count 10 px above the bar top, but never higher than one label height
                // below gridTop, so it stays inside the chart.
                float y = gridBottom * (1 - scale) + gridTop * scale - 10;
                //顶部的时候文字不能超过顶部
                if (y < gridTop + labelHeight) {
                    y = gridTop + labelHeight;
                }
                canvas.drawText(label2, draftX + columnSpacing / 2 - labelPaint.measureText(label2) / 2, y, barPaint);
            } else {
                barPaint.setColor(0xff4DCDFF);
            }
            // The bar top is interpolated between gridBottom (value 0) and gridTop (value 30);
            // with bottom 300, top 30 and count 10, this gives 200 + 10 = 210.
            if (count <= 30) { // 柱形长度不到30，画小圆角
                float scale = count / 30;
                canvas.drawRoundRect(new RectF(columnSpacing / 2 - barRadius + draftX,
                        gridBottom * (1 - scale) + gridTop * scale,
                        columnSpacing / 2 + barRadius + draftX,
                        gridBottom), barRadius, barRadius, barPaint);
            } else {
                canvas.drawRoundRect(new RectF(columnSpacing / 2 - barRadius + draftX,
                        gridTop, columnSpacing / 2 + barRadius
                        + draftX, gridBottom), barRadius,
                        barRadius, barPaint); // 画圆角
            }

            // Seven tick slots map in order to dateLabels entries 0 to 6.
            if (i == 0 || i == 4 || i == 9 || i == 14 || i == 19 || i == 24 || i == size - 1) {
                float radius = unitSize * 1.5f;
                canvas.drawCircle(columnSpacing / 2 + draftX, gridBottom - 1, radius, labelPaint);
                String label2 = "";
                // If dateLabels has fewer entries than the tick needs, get throws. The stack trace
                // is printed and an empty label is drawn.
                try {
                    if (i == 0) {
                        label2 = String.valueOf(dateLabels.get(0));

                    } else if (i == 4) {
                        label2 = String.valueOf(dateLabels.get(1));

                    } else if (i == 9) {
                        label2 = String.valueOf(dateLabels.get(2));

                    } else if (i == 14) {
                        label2 = String.valueOf(dateLabels.get(3));

                    } else if (i == 19) {
                        label2 = String.valueOf(dateLabels.get(4));

                    } else if (i == 24) {
                        label2 = String.valueOf(dateLabels.get(5));

                    } else if (i == size - 1) {
                        label2 = String.valueOf(dateLabels.get(6));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Centres the label under the slot, with its baseline textSize + 2 × unitSize
                // below the grid.
                canvas.drawText(label2, draftX + columnSpacing / 2 - labelPaint.measureText(label2) / 2, gridBottom + textSize + unitSize * 2, labelPaint);
            }

        }
    }

    /**
     * resize一些参数
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs only on a size change, so same-size relayouts keep the current values.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            // Layout places bars right of labelWidth in 30 equal slots, as setValue does.
            leftX = labelWidth;
            offsetX = leftX;
            rightEdge = viewWidth;
            gridTop = 30;//图表上边框点
            gridBottom = viewHeight - textSize - unitSize * 2 - 3;//图表下框

            // For example, width 900 with labelWidth 30 gives 29 px slots.
            columnSpacing = (viewWidth - leftX) / 30.0f;

            // Set the background color
            setBackgroundColor(backgroundColor);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setOnTouchEventClickListener(OnChartClickListener mListener) {
        this.listener = mListener;
    }


    public void setValue(AsthmaReportFromData dataSources) {
        dayCount = 30;
        String dateStr = dataSources.dateList;
        // Drops the first and last character and splits on commas, so "[a,b]" gives "a" and "b". A
        // string shorter than two characters makes substring throw.
        dateStr = dateStr.substring(1, dateStr.length() - 1);
        String[] split = dateStr.split(",");
        dateLabels.clear();
        for (int i = 0; i < split.length; i++) {
            String date = split[i];
            dateLabels.add(date);
        }
        // Records fill slots by their list position, not by dayIndex. More than 30 records make
        // set throw IndexOutOfBoundsException, and empty fields leave a slot at 0.
        ArrayList<WHQHisData> whqList = dataSources.whqList;
        List<Integer> durationsList = new ArrayList<Integer>();//每一天的用药时长
        List<Integer> recordCountsList = new ArrayList<Integer>();//每一天的用药次数
        List<String> dayList = new ArrayList<String>();//每月 每一天
        for (int i = 1; i <= 30; i++) {
            dayList.add(i + "");
            durationsList.add(0);
            recordCountsList.add(0);
        }
        if (null != whqList && whqList.size() > 0) {
            for (int i = 0; i < whqList.size(); i++) {
                WHQHisData data = whqList.get(i);
                int length = -1;
                int count = -1;
                if (!TextUtils.isEmpty(data.length)) {
                    length = Integer.valueOf(data.length);
                }
                if (!TextUtils.isEmpty(data.recordCount)) {
                    count = Integer.valueOf(data.recordCount);
                }
                if (length != -1) {
                    durationsList.set(i, length);
                }
                if (count != -1) {
                    recordCountsList.set(i, count);
                }
            }
        }
        recordCounts = recordCountsList;
        durations = durationsList;
        dayLabels = dayList;

        // Uses viewWidth and viewHeight as last set by onLayout, which are 0 before the first
        // layout; onLayout recomputes them when the size changes.
        leftX = labelWidth;
        rightEdge = viewWidth;
        offsetX = leftX;
        gridTop = 30;
        gridBottom = viewHeight - textSize - unitSize * 2 - 3;
        columnSpacing = (float) (rightEdge - leftX) / dayCount;//单个柱形的宽度
        invalidate();
    }
}
