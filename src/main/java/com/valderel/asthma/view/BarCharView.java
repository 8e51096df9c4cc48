/*
 * Draws a 30-day bar chart from the counts in a report's pills list. A count of 1 draws a
 * half-height bar, a count of 2 draws a full-height bar, and two dashed grid lines are labelled
 * "1次" and "2次". setValue parses the report into barValues and dayLabels, recomputes the plot
 * geometry from the current size and invalidates. onLayout repeats the same geometry whenever the
 * size changes, and onDraw reads only these shared fields. Seven date labels appear under days 1,
 * 5, 10, 15, 20, 25 and the last day.
 */
package com.valderel.asthma.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valderel.asthma.beans.AsthmaReportFromData;
import com.valderel.asthma.beans.PillsListData;
import com.valderel.asthma.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class BarCharView extends View {
    private int viewWidth;
    //Y轴标签文本的宽
    private int labelWidth;
    //Y轴标签文本的高
    private int labelHeight;
    //View的高度
    private int viewHeight;
    //底部X轴的数据
    private List<String> xLabels;
    //每天的柱高数据
    private List<Integer> barValues;
    /**
     * Left x of the first day slot; setValue and onLayout both set it equal to plotLeft.
     */
    private int originX;
    //绘图区的上下边界
    private int plotTop;
    private int plotBottom;
    //绘图区的左右边界
    private int plotLeft;
    private int plotRight;
    //背景颜色
    private int backgroundColor;
    //用来定义坐标轴的画笔
    private Paint axisPaint;
    //柱状图的画笔
    private Paint barPaint;
    //用来表明日期的点的画笔
    private Paint markerPaint;
    //用来表明坐标值的画笔
    private Paint labelPaint;
    //网格线的画笔
    private Paint gridPaint;
    //网格线
    private Path gridPath;
    //每个柱所占的宽度
    private float barSpacing;
    private float unusedScale = 0.0f;
    //阴影颜色
    private int shadowColor;
    //日期标签相对X轴的高度
    private int labelPadding;
    //高亮的内圈颜色
    private int highlightColor;
    //高亮的外圈颜色
    private int fillColor;
    //点的X单位
    private int dotRadiusUnit;
    /**
     * Holds every comma-separated part of the report's dateList; it is cleared and refilled on
     * each setValue.
     */
    private ArrayList<String> dayLabels = new ArrayList<>();
    public BarCharView(Context context) {
        this(context, null);
    }
    public BarCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //高亮的内圈颜色
        highlightColor = Color.WHITE;
        //点的半径
        dotRadiusUnit = ScreenUtil.getInstance(context).dpToPx(1);
        //阴影颜色
        shadowColor = Color.BLACK;
        labelPadding = ScreenUtil.getInstance(context).dpToPx(6);
        //高亮的外圈颜色
        fillColor = Color.WHITE;
        // setValue and onLayout overwrite this by dividing the plot width by 30.
        barSpacing = 100;
        backgroundColor = Color.TRANSPARENT;
        xLabels = new ArrayList<>();
        barValues = new ArrayList<>();
        initPaints(context);
    }
    private void initPaints(Context context) {
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setDither(true);
        axisPaint.setStrokeWidth(ScreenUtil.getInstance(context).dpToPx(0.5f));
        axisPaint.setColor(0xff979797);

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(ScreenUtil.getInstance(context).dpToPx(0.5f));
        gridPaint.setColor(0x99c6c6c6);
        gridPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect effects = new DashPathEffect(new float[]{0, 3, 3, 3, 3}, 3);
        gridPaint.setPathEffect(effects);
        gridPath = new Path();

        labelPaint = new Paint();
        labelPaint.setColor(0xff979797);
        labelPaint.setTextSize(ScreenUtil.getInstance(context).dpToPx(6));
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setDither(true);
        markerPaint.setColor(0xff979797);
        markerPaint.setTextSize(ScreenUtil.getInstance(context).dpToPx(6));

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(0xff1da1f2);
        barPaint.setDither(true);

        // Measuring "1次" gives the Y-label column width, which becomes plotLeft, and the text
        // height used to centre both Y labels on their grid lines.
        Rect textBounds = new Rect();
        labelPaint.getTextBounds("1次", 0, "1次".length(), textBounds);
        labelWidth = textBounds.width();
        labelHeight = textBounds.height();
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        //只画两条横线
        gridPath.reset();
        // Grid lines start 5 px right of the label column and run to the view's right edge. The
        // top line sits at plotTop, beside the "2次" label.
        gridPath.moveTo(plotLeft + 5, plotTop);
        gridPath.lineTo(viewWidth, plotTop);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        // This is the integer midpoint of the plot: plotTop 30 and plotBottom 181 give 105. Bars
        // of value 1 start here, and the "1次" label is centred on it.
        gridPath.moveTo(plotLeft + 5, (plotBottom + plotTop) / 2);
        gridPath.lineTo(viewWidth, (plotBottom + plotTop) / 2);
        canvas.drawPath(gridPath, gridPaint);
        //每天的Bar，用来表示用药次数
        int size = xLabels.size();
        for (int i = 0; i < size; i++) {
            // Each day owns a slot barSpacing wide, and its bar fills the middle half; with
            // barSpacing 20 the bar runs from startX+5 to startX+15.
            float startX = originX + i * barSpacing;
            int value = barValues.get(i);
            // Only 1 and 2 draw a bar; 0 and any other count leave the slot empty.
            if (value == 1) {
                canvas.drawRect(startX + barSpacing / 4, (plotBottom + plotTop) / 2, startX + barSpacing * 3 / 4, plotBottom, barPaint);
            } else if(value == 2) {
                //画2次
                canvas.drawRect(startX + barSpacing / 4, plotTop, startX + barSpacing * 3 / 4, plotBottom, barPaint);
            }
            //底部X上的日期
            if(i == 0 || i == 4 || i == 9 || i == 14 || i == 19 || i == 24 || i == size-1){
                // Indexes 0, 4, 9, 14, 19, 24 and size-1 (29 once setValue has run) get a dot on
                // the axis and dayLabels entries 0 to 6 in that order.
                canvas.drawCircle(startX + barSpacing / 2, plotBottom-1, dotRadiusUnit * 1.5f, markerPaint);
                String stepLabel = "";
                // If dayLabels has fewer than seven entries, the lookup throws and the exception
                // is printed. An empty label is then drawn, and the rest of the chart is still
                // drawn.
                try {
                    if (i == 0) {
                        stepLabel = String.valueOf(dayLabels.get(0));
                    } else if (i == 4) {
                        stepLabel = String.valueOf(dayLabels.get(1));
                    } else if (i == 9) {
                        stepLabel = String.valueOf(dayLabels.get(2));
                    } else if (i == 14) {
                        stepLabel = String.valueOf(dayLabels.get(3));
                    } else if (i == 19) {
                        stepLabel = String.valueOf(dayLabels.get(4));
                    } else if (i == 24) {
                        stepLabel = String.valueOf(dayLabels.get(5));
                    } else if (i == size - 1) {
                        stepLabel = String.valueOf(dayLabels.get(6));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The label is centred on its slot. Its baseline lands 3 px above the view's
                // bottom, because plotBottom reserves labelPadding + 2*dotRadiusUnit + 3 px below
                // the axis.
                canvas.drawText(stepLabel, startX + barSpacing / 2 -markerPaint.measureText(stepLabel)/2,plotBottom + labelPadding + dotRadiusUnit * 2, markerPaint);
            }
        }

        //画X轴
        canvas.drawLine(originX + barSpacing / 2, plotBottom, plotRight - barSpacing / 2, plotBottom, axisPaint);
        // The axis drawn above runs from the centre of the first slot to the centre of the last,
        // because plotRight - plotLeft is exactly 30 slots. Y labels sit at x 0, each with its
        // baseline half a text height below its grid line, which centres the text on that line.
        canvas.drawText("2次", 0, plotTop+labelHeight/2, labelPaint);
        canvas.drawText("1次", 0, (plotBottom + plotTop) / 2 +labelHeight/2, labelPaint);
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is recomputed only when the size changes. setValue computes the same values
        // itself, so data set after layout still uses the current size.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            plotLeft = labelWidth;
            originX = plotLeft;
            plotRight = viewWidth;
            // plotTop is a fixed 30 px rather than dp, so the top margin does not scale with
            // screen density.
            plotTop = 30;
            plotBottom = viewHeight - labelPadding - dotRadiusUnit * 2 - 3;
            // For example, a width of 630 with a 30 px label column gives (630-30)/30 = 20 px per
            // day.
            barSpacing = (float) (plotRight - plotLeft) / 30;
            setBackgroundColor(backgroundColor);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setValue(AsthmaReportFromData asthmaReportFromData){
        //1. 进来就是要画30天
        String dateString = asthmaReportFromData.dateList;
        // Drops the first and last characters and splits on commas, so "[a,b,c]" gives a, b, c;
        // dateList must be non-null. New labels replace any from earlier calls, and onDraw reads
        // indexes 0 to 6.
        String[] dateList = dateString.substring(1, dateString.length() - 1).split(",");
        dayLabels.clear();
        for(int i =0;i<dateList.length;i++){
            String date = dateList[i];
            dayLabels.add(date);
        }
        //2. 提取需要画点的个数以及名称
        List<Integer> tmpValues = new ArrayList<>();
        List<String> tmpLabels = new ArrayList<>();
        // Always 30 slots labelled "1" to "30" and starting at 0, so any day without pill data
        // draws no bar.
        for(int i = 1;i<=30;i++){
            tmpLabels.add(i + "");
            tmpValues.add(0);
        }
        List<PillsListData> pillsListDatas = asthmaReportFromData.pillsList;
        if(pillsListDatas != null && pillsListDatas.size()>0){
            // Entry i fills slot i in list order, with no date matching. A list longer than 30
            // makes set throw IndexOutOfBoundsException.
            for(int i = 0;i<pillsListDatas.size();i++){
                PillsListData pillsListData = pillsListDatas.get(i);
                tmpValues.set(i, Integer.valueOf(pillsListData.pillsCount));
            }
        }
        barValues = tmpValues;
        xLabels = tmpLabels;
        // This is the same geometry as onLayout, based on the current size. Before the first
        // layout getWidth() is 0, and the first onLayout replaces these values.
        viewWidth = getWidth();
        viewHeight = getHeight();
        plotLeft =  labelWidth;
        plotRight = viewWidth;
        originX = plotLeft;
        plotTop = 30;
        plotBottom = viewHeight - labelPadding - dotRadiusUnit * 2 - 3;
        barSpacing = (float) (plotRight - plotLeft) / 30;
        invalidate();
    }
}
