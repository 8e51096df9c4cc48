/*
 * Draws a month chart on one canvas: a header band of six rows (morning and evening labels, a
 * medicine row and four symptom rows) above a peak-flow plot with three shaded zones, value labels
 * and a connected curve of readings. setData copies the scale limits, the zone limits and three
 * lists from a LandSummary, sets the day count and calls invalidate; setYearMonth changes only the
 * day count. onDraw recomputes the whole layout from the current size and dayCount on every call.
 * It splits the width after leftMargin into 2 × dayCount half-day columns and walks them once to
 * draw grid lines, labels, markers and the curve. Paints, paths and fixed sizes are built once in
 * initPaints and reused by every draw.
 */
package com.valderel.asthma.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valderel.asthma.beans.LandTotalMedicineList;
import com.valderel.asthma.beans.LandTotalSymptomList;
import com.valderel.asthma.data.DataPoint;
import com.valderel.asthma.data.LandSummary;
import com.valderel.asthma.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 指定年份月份的PEF视图
 */
public class PefView extends View {
	/**
	 * Stores the context before initPaints, because initPaints calls dpToPx, which reads the
	 * display density through this field.
	 */
	public PefView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }
    // 定义变量
    // device metric
    private int viewWidth;    // 视图宽度
    private int viewHeight;    // 视图高度
    /**
     * Number of days drawn; it stays 30 until setYearMonth or setData sets it from the month.
     */
    private int dayCount = 30;
    private int leftMargin;
    /**
     * Height of each of the six header rows; the plot starts at 6 × rowHeight.
     */
    private int rowHeight;
    /**
     * Width of one half-day column, recomputed in each onDraw.
     */
    private int columnWidth;
    /**
     * maxValue and minValue bound the plot scale: valueToY maps maxValue to the top of the curve
     * area and minValue to its bottom. Both stay 0 until setData runs.
     */
    private int maxValue = 0;
    private int minValue = 0;
    /**
     * Readings whose plot positions split the shaded background into three bands.
     */
    private int zoneLow = 0;
    private int zoneHigh = 0;
    // 底部留白为 2.5 * hourTextSize
    private float hourTextSize;
    private float periodTextSize;
    private float labelTextSize;
    private Paint gridPaint;
    private Paint hourTextPaint;
    private Paint axisPaint;
    private Paint periodTextPaint;
    private Paint labelPaint;
    private Paint markerPaint;
    private Paint symptomPaint;
    private Paint dotPaint;

    private Paint valuePaint;
    private Paint curvePaint;
    private Paint zonePaint;
    private Path axisPath;
    private Path curvePath;
    private Context context;    // 上下文
    /**
     * medicineList and symptomList are read one entry per day (index i / 2), while pefList is read
     * one entry per half-day column (index i).
     */
    private List<LandTotalMedicineList> medicineList;
    private List<LandTotalSymptomList> symptomList;
    private List<DataPoint> pefList;

    /**
     * Reset to true at the start of each onDraw, so the first positive reading only starts the
     * curve path and each later one adds a segment to it.
     */
    private boolean firstPoint = true;
    /**
     * Rounds to a whole pixel despite the float return type. For example, 2.5 dp at density 3
     * gives 7.5 + 0.5 = 8.0.
     */
    private float dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }
    /**
     * Maps a reading to a y offset inside a plot of height plotHeight, with maxValue at 0 and
     * minValue at plotHeight; values outside that range land above or below it. Example: minValue
     * 100, maxValue 600 and plotHeight 400 give 0.8 px per unit, so 350 maps to 400 − 0.8 × 250 =
     * 200. The division is in float, so equal max and min give an infinite scale rather than an
     * exception.
     */
    private float valueToY(float value, float plotHeight) {
        float valueHeight = plotHeight / (maxValue - minValue);
        // Readings above 999 are clamped to 999, and negative ones are replaced by 1, before
        // mapping.
        if (value > 999) {
            value = 999;
        }
        else if (value < 0) {
        	value = 1;
        }
        return plotHeight - valueHeight * (value - minValue);
    }

    public PefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Integer overload used for the fixed layout sizes. For example, 50 dp at density 2.75 gives
     * 137.5 + 0.5, truncated to 138.
     */
    private int dpToPx(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * Builds every size, path and paint once. onDraw later changes only colors, styles, text sizes
     * and stroke widths on some of them (symptomPaint, gridPaint, zonePaint, valuePaint).
     */
    private void initPaints() {
        // leftMargin reserves room to the left of the grid for the row titles and value labels.
        leftMargin = dpToPx(50);
        rowHeight = dpToPx(18);
        hourTextSize = dpToPx(6);
        periodTextSize = dpToPx(5);
        labelTextSize = dpToPx(7);

        // 画坐标轴
        axisPath = new Path();
        curvePath = new Path();

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(0x33979797);
        gridPaint.setStrokeWidth(1);

        hourTextPaint = new Paint();
        hourTextPaint.setAntiAlias(true);
        hourTextPaint.setTextSize(hourTextSize);
        hourTextPaint.setColor(0xff686868);
        hourTextPaint.setTextAlign(Paint.Align.CENTER);

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(0x33979797);
        axisPaint.setStrokeWidth(2);

        periodTextPaint = new Paint();
        periodTextPaint.setAntiAlias(true);
        periodTextPaint.setTextSize(periodTextSize);
        periodTextPaint.setStyle(Paint.Style.FILL);
        periodTextPaint.setColor(0xff686868);
        periodTextPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(0xff686868);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(0xffb1dffb);

        // Color, style and stroke width are set on each use by the symptom marker methods.
        symptomPaint = new Paint();
        symptomPaint.setAntiAlias(true);
        symptomPaint.setStyle(Paint.Style.STROKE);
        
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xff36acf4);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(0xff686868);

        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setColor(0xff36acf4);
        // The float overload rounds half a dp to a whole pixel: 1 px at density 1 (0.5 + 0.5) and
        // also 1 px at density 2 (1 + 0.5, truncated).
        curvePaint.setStrokeWidth(dpToPx(0.5f));

        // Color is set before each zone rectangle in onDraw.
        zonePaint = new Paint();
        zonePaint.setAntiAlias(true);
        /**
         * 填充空间
         */
        zonePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws one reading on the curve as a filled circle of radius 2.5 dp.
     */
    private void drawDot(Canvas canvas, float x, float y) {
    	canvas.drawCircle(x, y, dpToPx(2.5f), dotPaint);
    }
    
    /**
     * The circle is centred at x = day and y = midnight, both in pixels.
     */
    private void drawMarker(Canvas canvas, int day, int midnight) {
        canvas.drawCircle(day, midnight, dpToPx(3), markerPaint);
    }

    /**
     * Months found in neither array take the February rule; that includes 2, but also out-of-range
     * numbers such as 0 or 13. Under the leap rule, a year divisible by 100 but not by 400 gets
     * 28, and one divisible by 400 gets 29.
     */
    private int daysInMonth(int month, int year) {
        // 定义一个大月份的数组
        String[] big = {"1", "3", "5", "7", "8", "10", "12"};
        // 定义一个小月份的数组
        String[] little = {"4", "6", "9", "11"};
        // 将大小月份的数组转换成list集合，为了使用list中的contains()方法
        List<String> bigList = Arrays.asList(big);
        List<String> littleList = Arrays.asList(little);

        if (bigList.contains(String.valueOf(month))) {
            return 31;
        } else if (littleList.contains(String.valueOf(month))) {
            return 30;
        } else {
            // 先计算这个year的年份是不是闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                return 29;
            } else {
                return 28;
            }
        }
    }
    
    /**
     * The cough, wheeze and wake markers share one color and one shape: a 1 dp ring of radius 3
     * dp, then a filled dot of radius 2 dp on the same centre. Color and style are set on every
     * call because symptomPaint is shared and each marker leaves it in FILL.
     */
    private void drawCoughMarker(Canvas canvas, int day, int midnight) {
        symptomPaint.setColor(0xffbdbbdc);
        symptomPaint.setStrokeWidth(dpToPx(1));
        symptomPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(day, midnight, dpToPx(3), symptomPaint);
        symptomPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(day, midnight, dpToPx(2), symptomPaint);
    }

    private void drawWheezeMarker(Canvas canvas, int day, int midnight) {
        symptomPaint.setColor(0xffbdbbdc);
        symptomPaint.setStrokeWidth(dpToPx(1));
        symptomPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(day, midnight, dpToPx(3), symptomPaint);
        symptomPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(day, midnight, dpToPx(2), symptomPaint);
    }

    private void drawWakeMarker(Canvas canvas, int day, int midnight) {
        symptomPaint.setColor(0xffbdbbdc);
        symptomPaint.setStrokeWidth(dpToPx(1));
        symptomPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(day, midnight, dpToPx(3), symptomPaint);
        symptomPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(day, midnight, dpToPx(2), symptomPaint);
    }

    /**
     * Same ring-and-dot shape as the other symptom markers, in its own color.
     */
    private void drawEmergencyMarker(Canvas canvas, int day, int midnight) {
        symptomPaint.setColor(0xffffc49c);
        symptomPaint.setStrokeWidth(dpToPx(1));
        symptomPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(day, midnight, dpToPx(3), symptomPaint);
        symptomPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(day, midnight, dpToPx(2), symptomPaint);
    }

    // 设置指定的年份和月份
    public void setYearMonth(int year, int month) {
        // 通过年份和月份，获取这个月一共有几天
        dayCount = daysInMonth(month, year);
        // Only dayCount changes; lists already set by setData stay and are drawn against the new
        // column count.
        invalidate();
    }

    // 设置数据集合
    public void setData(int year, int month, LandSummary summary) {
        // A null summary leaves every field, and the current drawing, unchanged.
        if (summary == null) {
            return;
        }
        // The four LandSummary counts are used directly as the scale limits and the zone limits of
        // the plot.
        maxValue = summary.getTotalRecords();
        minValue = summary.getNormalDays();
        zoneLow = summary.getSevereDays();
        zoneHigh = summary.getWarningDays();
        medicineList = summary.getMedicines();
        symptomList = summary.getSymptoms();
        pefList = summary.getTrends();
        dayCount = daysInMonth(month, year);
        invalidate();
    }

    /**
     * Draws in a fixed order, each layer over the previous ones: zone bands, outer axis, grid
     * lines, row titles, rotated axis title, value labels, then the per-column loop. The canvas is
     * translated by leftStart before the loop with no matching restore, so every x inside the loop
     * is relative to leftStart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // view width & height
        viewWidth = getWidth();
        viewHeight = getHeight();
        /**
         * rowHeight 6 ==> 早晚、用药、咳嗽喘息、呼吸困难、影响睡眠、急救用药
         */
        firstPoint = true;
        // Clearing the path and firstPoint on each draw rebuilds the curve from the current
        // pefList.
        curvePath.reset();
        // Integer division, with the leftover pixels moved into leftStart. Example: width 1080,
        // leftMargin 150 and dayCount 30 give columnWidth 930 / 60 = 15 and leftStart 150 + 930 %
        // 60 = 180, so 60 columns of 15 px end exactly at 1080.
        columnWidth = (viewWidth - leftMargin) / (dayCount * 2);
        // The plot starts below the six header rows and leaves 2.5 × hourTextSize at the bottom
        // for the day labels.
        float topMargin = rowHeight * 6;
        float plotHeight = viewHeight - topMargin - (2.5f * hourTextSize);
        /**
         * 计算坐标轴左侧数字的位置
         */
        int leftStart = leftMargin + (viewWidth - leftMargin) % (dayCount * 2);

        // 横向区域分界---绘制最大值、最小值、区间值区域并填充颜色
        /**
         * 绘制带有颜色的区域信息---》最大值区域、最小值区域、区间区域
         */
        canvas.save();
        // Moves the origin to the left plot edge (one column before leftStart) and the plot top.
        // Rectangles drawn to viewWidth − leftStart therefore end at viewWidth − columnWidth, like
        // the grid lines.
        canvas.translate(leftStart - columnWidth, topMargin);
        // valueToY gets 8/9 of plotHeight and its result is shifted down by 1/9, so maxValue lands
        // on the first grid line and minValue on the plot bottom; the strip above maxValue is
        // headroom. This first band covers that headroom down to zoneLow.
        zonePaint.setColor(0x1aa3ff68);
        canvas.drawRect(0, 0, viewWidth - leftStart,
                        valueToY(zoneLow, plotHeight - plotHeight / 9f) + plotHeight / 9f, zonePaint);
        zonePaint.setColor(0x1affdd68);
        // Middle band from zoneLow to zoneHigh. It has positive height only when zoneHigh is the
        // smaller value, and in that case the three bands stack without overlap.
        canvas.drawRect(0, valueToY(zoneLow, plotHeight - plotHeight / 9f) + plotHeight / 9f, viewWidth - leftStart,
                        valueToY(zoneHigh, plotHeight - plotHeight / 9f) + plotHeight / 9f, zonePaint);
        zonePaint.setColor(0x1aff6868);
        // Last band, from zoneHigh down to the plot bottom.
        canvas.drawRect(0, valueToY(zoneHigh, plotHeight - plotHeight / 9f) + plotHeight / 9f, viewWidth - leftStart,
                        plotHeight, zonePaint);

        // Restores the untranslated canvas for the axis and the grid.
        canvas.restore();
        // 纵向区间横轴
        axisPath.reset();
        // After reset the path starts at the origin, so this segment is the top edge. Together
        // with the bottom and left edges below, it draws three sides of the frame and no right
        // edge.
        axisPath.lineTo(viewWidth - columnWidth, 2);
        axisPath.moveTo(viewWidth - columnWidth, viewHeight - (2.5f * hourTextSize));
        axisPath.lineTo(2, viewHeight - (2.5f * hourTextSize));
        axisPath.lineTo(2, 2);
        canvas.drawPath(axisPath, axisPaint);
        // 绘制PEF区域的横向线条
        for (int i = 1; i < 10; i++) {
            // Nine lines, one per ninth of plotHeight; the ninth lies on the plot bottom.
            canvas.drawLine(leftStart - columnWidth, topMargin + i * (plotHeight / 9f),
                            viewWidth - columnWidth, topMargin + i * (plotHeight / 9f), gridPaint);
        }

        // 绘制横向线条（用药、咳嗽症状、呼吸症状、影响睡眠、急救用药）
        for (int i = 1; i < 7; i++) {
            // One line at each header row boundary, starting from the left edge; the sixth is the
            // top of the plot.
            canvas.drawLine(0, rowHeight * i, viewWidth - columnWidth, rowHeight * i, gridPaint);
        }
        // 各行标题
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        // Centres text in a row: top is negative and bottom positive, so subtracting their mean
        // from half the row height puts the middle of the glyph box at the middle of the row.
        int baseLineY = (int) (rowHeight / 2 - top / 2 - bottom / 2);//基线中间点的y轴计算公式
        // Titles go in rows 1 to 5, right-aligned 5 dp left of the grid; row 0 holds the morning
        // and evening labels.
        canvas.drawText("用药", leftStart - columnWidth - dpToPx(5), rowHeight + baseLineY, labelPaint);
        canvas.drawText("咳嗽喘息", leftStart - columnWidth - dpToPx(5), rowHeight * 2 + baseLineY, labelPaint);
        canvas.drawText("呼吸困难", leftStart - columnWidth - dpToPx(5), rowHeight * 3 + baseLineY, labelPaint);
        canvas.drawText("影响睡眠", leftStart - columnWidth - dpToPx(5), rowHeight * 4 + baseLineY, labelPaint);
        canvas.drawText("急救用药", leftStart - columnWidth - dpToPx(5), rowHeight * 5 + baseLineY, labelPaint);
        // 绘制纵向轴信息---》旋转90度
        canvas.save();
        float lable_x = dpToPx(15);
        float lable_y = plotHeight / 2f + topMargin;
        // Rotating −90° about a point near the left edge, at the plot's vertical middle, makes the
        // title read upward beside the plot.
        canvas.rotate(-90, lable_x, lable_y);
        valuePaint.setTextSize(dpToPx(7));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        /**
         * 获取字体的高度
         */
        Paint.FontMetrics valuefontMetrics = valuePaint.getFontMetrics();
        float valuetop = valuefontMetrics.top;//为基线到字体上边框的距离  负值
        float valuebBottom = valuefontMetrics.bottom;//为基线到字体下边框的距离  正值
        int valueLineY = (int) (lable_y - valuetop / 2.0f - valuebBottom / 2.0f);
        canvas.drawText("呼气峰值流速PEF(L/min)", dpToPx(10), valueLineY, valuePaint);
        canvas.restore();

        // 绘制间距大的标尺
        canvas.save();
        canvas.translate(0, topMargin);
        valuePaint.setTextSize(dpToPx(7));
        valuePaint.setTextAlign(Paint.Align.RIGHT);
        /**
         * 获取字体的高度
         */
        Paint.FontMetrics valuefontMetrics2 = valuePaint.getFontMetrics();
        float valuetop2 = valuefontMetrics2.top;//为基线到字体上边框的距离  负值
        float valuebBottom2 = valuefontMetrics2.bottom;//为基线到字体下边框的距离  正值
        // Baseline that centres a label on the first grid line, where maxValue sits.
        int scLineY = (int) (plotHeight / 9f - valuetop2 / 2.0f - valuebBottom2 / 2.0f);
        canvas.drawText(String.valueOf(maxValue), leftStart - columnWidth - dpToPx(5), scLineY, valuePaint);
        canvas.drawText(String.valueOf((maxValue - minValue) * 3 / 4 + minValue), leftStart - columnWidth - dpToPx(5),
                        scLineY + 2.0F * plotHeight / 9f, valuePaint);
        canvas.drawText(String.valueOf((maxValue - minValue) / 2 + minValue), leftStart - columnWidth - dpToPx(5),
                        scLineY + 4.0F * plotHeight / 9f,
                        valuePaint);
        canvas.drawText(String.valueOf((maxValue - minValue) / 4 + minValue), leftStart - columnWidth - dpToPx(5),
                        scLineY + 6.0F * (plotHeight / 9f),
                        valuePaint);
        canvas.restore();
        /**
         * 绘制纵向线条 2*dayCount条===》从纵坐标轴下面开始绘制
         */
        canvas.translate(leftStart, 0);
        // After the translate, this left-most line at −columnWidth bounds the first morning
        // column.
        canvas.drawLine(-columnWidth, 0, -columnWidth,
                        viewHeight - (2.5f * hourTextSize),
                        gridPaint);
        // Walks the 2 × dayCount half-day columns: even i is the morning of day i / 2 + 1 and odd
        // i its evening. The line at columnWidth × i is the right edge of column i, and that
        // column's content is centred half a column to its left, so each day's even line sits
        // between its morning and its evening.
        for (int i = 0; i < (dayCount * 2); i++) {
            // Even lines are thin and leave a gap in header rows 2 to 5, where the symptom markers
            // sit on them; odd lines are thicker and run the full height.
            if (i % 2 == 0) {
                // The stroke width set here stays on the shared gridPaint. Since the loop ends on
                // an odd i, the next onDraw begins its horizontal lines at width 2.
                gridPaint.setStrokeWidth(1);
                canvas.drawLine(columnWidth * i, topMargin, columnWidth * i,
                                viewHeight - (2.5f * hourTextSize),
                                gridPaint);
                // 在纵向坐标上绘制用药症状记录
                canvas.drawLine(columnWidth * i, 0, columnWidth * i,
                                rowHeight * 2,
                                gridPaint);
                
                /**
                 * 在对应的症状记录处添加图标
                 */
                if (symptomList != null && symptomList.size() > (i / 2)) {
                    // Symptom markers are drawn on the even line itself, one per row from 2 to 5,
                    // for any count above 0.
                    LandTotalSymptomList mlList = symptomList.get(i / 2);
                    int cough = CommonUtils.parseInt(mlList.cough);
                    if (cough > 0) {
                        drawCoughMarker(canvas, columnWidth * i, (rowHeight * 3) - rowHeight / 2);
                    }
                    int wheeze = CommonUtils.parseInt(mlList.wheeze);
                    if(wheeze > 0) {
                        drawWheezeMarker(canvas, columnWidth * i, (rowHeight * 4) - rowHeight / 2);
                    }
                    int wake = CommonUtils.parseInt(mlList.wake);
                    if (wake > 0) {
                        drawWakeMarker(canvas, columnWidth * i, (rowHeight * 5) - rowHeight / 2);
                    }
                    int emergencies = CommonUtils.parseInt(mlList.emergencies);
                    if (emergencies > 0) {
                        drawEmergencyMarker(canvas, columnWidth * i, (rowHeight * 6) - rowHeight / 2);
                    }
                }
            } else {
                gridPaint.setStrokeWidth(2);
                canvas.drawLine(columnWidth * i, 0, columnWidth * i,
                                viewHeight - (2.5f * hourTextSize),
                                gridPaint);
            }
            // 日期小时信息
            if (i % 2 == 0) {
                // Day number under each even line, with its baseline one text size above the
                // bottom.
                canvas.drawText((i / 2 + 1) + "日", columnWidth * i, viewHeight - hourTextSize, hourTextPaint);
            }
            // Period labels (morning on even i, evening on odd i) are centred in row 0 of their
            // column.
            Paint.FontMetrics fontMetrics2 = periodTextPaint.getFontMetrics();
            float top2 = fontMetrics2.top;//为基线到字体上边框的距离
            float bottom2 = fontMetrics2.bottom;//为基线到字体下边框的距离
            int baseLineY2 = (int) (rowHeight / 2 - top2 / 2 - bottom2 / 2);//基线中间点的y轴计算公式
            canvas.drawText(i % 2 == 0 ? "早" : "晚", columnWidth * i - columnWidth / 2, baseLineY2, periodTextPaint);
            /**
             * 在对应的用药记录后面添加图标---》规范输出
             */
            if (medicineList != null && medicineList.size() > (i / 2)) {
                // Medicine markers sit in row 1. dayFlag is tested for the morning column and
                // nightFlag for the evening column, both from the same day's entry.
                LandTotalMedicineList mlList = medicineList.get(i / 2);
                if (i % 2 == 0) {
                	if(CommonUtils.parseInt(mlList.dayFlag) > 0)
                		drawMarker(canvas, columnWidth * i - columnWidth / 2, rowHeight + rowHeight / 2);
                } else {
                	if(CommonUtils.parseInt(mlList.nightFlag) > 0)
                		drawMarker(canvas, columnWidth * i - columnWidth / 2, rowHeight + rowHeight / 2);
                }
            }
            /**
             *  直接绘制曲线
             */
            canvas.save();
            // Same mapping as the zone bands: the origin is one ninth below the plot top and
            // valueToY works over 8/9 of plotHeight.
            canvas.translate(0, topMargin + plotHeight / 9f);
            // pefList is indexed by half-day column, so entries at 2 × dayCount or beyond are
            // never drawn. Readings of 0 or below are skipped without breaking the line, so the
            // curve joins the readings on either side.
            if (pefList != null && pefList.size() > 0 && i < pefList.size()) {
            	DataPoint mlList = pefList.get(i);
            	if(mlList.getValue() > 0) {
            		drawDot(canvas, columnWidth * (i) - columnWidth / 2, valueToY(mlList.getValue(),
                            plotHeight - plotHeight / 9f));
            		
            		// The first reading only positions the path. Each later one adds a segment
            		// from the previous reading, then moves to the new one.
            		if (firstPoint) {
            			firstPoint = false;
            		}
            		else
            			curvePath.lineTo(columnWidth * (i) - columnWidth / 2, valueToY(mlList.getValue(),
                                plotHeight - plotHeight / 9f));
            		curvePath.moveTo(columnWidth * (i) - columnWidth / 2, valueToY(mlList.getValue(),
                    			plotHeight - plotHeight / 9f));
            		// The whole path so far is stroked at every reading, so earlier segments are
            		// drawn again each time; the end result is the complete polyline.
            		canvas.drawPath(curvePath, curvePaint);
            	}
            }
            // Undoes only the per-column translate; the leftStart translate stays in place.
            canvas.restore();
        }
    }

    /**
     * Uses View's default sizing, and onDraw fits the chart to whatever size results.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
