/*
 * Draws a 30-day bar chart of daily variation percentages, scaled so that 40 fills the plot, with
 * dashed grid lines labelled 10%, 20%, 30% and 40%. setValue parses the report's date labels and
 * variation list into dayLabels and barValues, recomputes the plot geometry from the current size
 * and invalidates. onLayout repeats the geometry when the size changes. onDraw colours each bar by
 * band (below 20, 20 to 30, above 30), clamps values above 40 to full height, then draws dated
 * markers under seven days.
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
import com.valderel.asthma.beans.VariationListData;
import com.valderel.asthma.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class BarCharView3 extends View {
    private int viewWidth;
    //Y轴标签文本的宽
    private int labelWidth;
    //Y轴标签文本的高
    private int labelHeight;
    //View的高度
    private int viewHeight;
    //底部X轴的数据
    private List<String> xLabels;
    //每天的变异度（百分比）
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
    //用来定义X轴的画笔
    private Paint barAxisPaint;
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
     * Holds every comma-separated part of the report's dateList; onDraw shows entries 0 to 6 under
     * the seven marked days.
     */
    private ArrayList<String> dayLabels = new ArrayList<>();

    public BarCharView3(Context context) {
        this(context, null);
    }

    public BarCharView3(Context context, AttributeSet attrs) {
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
        barSpacing = 100;
        backgroundColor = Color.TRANSPARENT;
        xLabels = new ArrayList<>();
        barValues = new ArrayList<>();
        initPaints(context);
    }

    private void initPaints(Context context) {
        barAxisPaint = new Paint();
        barAxisPaint.setAntiAlias(true);
        barAxisPaint.setDither(true);
        barAxisPaint.setColor(0xff979797);
        barAxisPaint.setStrokeWidth(ScreenUtil.getInstance(context).dpToPx(0.5f));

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
        markerPaint.setTextSize(ScreenUtil.getInstance(context).dpToPx(6));
        markerPaint.setColor(0xff979797);
        markerPaint.setStyle(Paint.Style.FILL);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);
        barPaint.setStyle(Paint.Style.FILL);

        Rect textBounds = new Rect();
        // Measuring "10%" gives the Y-label column width used as plotLeft, and the height used to
        // centre all four labels on their grid lines.
        labelPaint.getTextBounds("10%", 0, "10%".length(), textBounds);
        labelWidth = textBounds.width();
        labelHeight = textBounds.height();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        //画四条横线
        gridPath.reset();
        // Four dashed lines sit at 4/4, 3/4, 2/4 and 1/4 of the plot height, matching the 40%,
        // 30%, 20% and 10% labels. With plotTop 30 and plotBottom 190 they fall at y 30, 70, 110
        // and 150.
        gridPath.moveTo(plotLeft + 5, plotTop);
        gridPath.lineTo(viewWidth, plotTop);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(plotLeft + 5, (plotBottom + plotTop*3) / 4);
        gridPath.lineTo(viewWidth, (plotBottom + plotTop*3) / 4);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(plotLeft + 5, (plotBottom + plotTop) / 2);
        gridPath.lineTo(viewWidth, (plotBottom + plotTop) / 2);
        canvas.drawPath(gridPath, gridPaint);
        gridPath.reset();
        gridPath.moveTo(plotLeft + 5,  (plotBottom*3 + plotTop) / 4);
        gridPath.lineTo(viewWidth,  (plotBottom*3 + plotTop) / 4);
        canvas.drawPath(gridPath, gridPaint);
        //画X轴
        canvas.drawLine(plotLeft + barSpacing / 2, plotBottom, plotRight - barSpacing / 2, plotBottom, barAxisPaint);
        //每天的Bar，高度按40%为满格
        int size = xLabels.size();
        // The axis is drawn before the bars, so bars that reach plotBottom paint over its upper
        // half.
        for (int i = 0; i < size; i++) {
            float startX = originX + i * barSpacing;
            // value is declared float so that value/40 divides in floating point. As an int, 23/40
            // would be 0 and every bar under 40 would have zero height.
            float value = barValues.get(i);
            // Top = plotTop*(v/40) + plotBottom*(1 - v/40) moves from plotBottom at 0 to plotTop
            // at 40. With plotTop 30, plotBottom 190 and v 10 it gives 7.5 + 142.5 = 150, which is
            // the 10% line.
            if(value < 20){
                barPaint.setColor(0xff13a2ff);
                canvas.drawRect(startX + barSpacing / 4, plotTop*(value/40) + plotBottom*(1-value/40), startX + barSpacing * 3 / 4, plotBottom, barPaint);
            }else if(20 <= value && value <=30){
                // The 20-to-30 band includes both ends; because values are whole percentages, 30
                // falls here and 31 goes to the next band.
                barPaint.setColor(0xffffb713);
                canvas.drawRect(startX + barSpacing / 4, plotTop*(value/40) + plotBottom*(1-value/40), startX + barSpacing * 3 / 4, plotBottom, barPaint);
            }else if(30 < value && value <= 40){
                barPaint.setColor(0xffff8a39);
                canvas.drawRect(startX + barSpacing / 4, plotTop*(value/40) + plotBottom*(1-value/40), startX + barSpacing * 3 / 4, plotBottom, barPaint);
            }else{
                // Above 40 the bar is clamped to plotTop, in the same colour as the 30-to-40 band.
                barPaint.setColor(0xffff8a39);
                canvas.drawRect(startX + barSpacing / 4, plotTop, startX + barSpacing * 3 / 4, plotBottom, barPaint);
            }

            //底部X上的日期
            if(i == 0 || i == 4 || i == 9 || i == 14 || i == 19 || i == 24 || i == size-1){
                // Indexes 0, 4, 9, 14, 19, 24 and size-1 get a dot and dayLabels entries 0 to 6.
                // If fewer than seven labels exist, the exception is printed and an empty label is
                // drawn.
                canvas.drawCircle(startX + barSpacing / 2, plotBottom-1, dotRadiusUnit * 1.3f, markerPaint);
                String stepLabel = "";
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
                // The label is centred on its slot, with its baseline 3 px above the view's bottom
                // because of the space plotBottom reserves.
                canvas.drawText(stepLabel, startX + barSpacing / 2 -markerPaint.measureText(stepLabel)/2,plotBottom + labelPadding + dotRadiusUnit * 2, markerPaint);
            }
        }
        // Y labels sit at x 0, each with its baseline half a text height below its grid line so
        // the text is centred on that line.
        canvas.drawText("40%", 0, plotTop+labelHeight/2, labelPaint);
        canvas.drawText("30%", 0, (plotBottom + plotTop*3) / 4 +labelHeight/2, labelPaint);
        canvas.drawText("20%", 0, (plotBottom + plotTop) / 2 +labelHeight/2, labelPaint);
        canvas.drawText("10%", 0, (plotBottom*3 + plotTop) / 4 +labelHeight/2, labelPaint);
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is recomputed only on a size change. setValue computes the same values itself,
        // so data set after layout still uses the current size.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            plotLeft = labelWidth;
            originX = plotLeft;
            plotRight = viewWidth;
            // plotTop is a fixed 30 px rather than dp. plotBottom leaves labelPadding +
            // 2*dotRadiusUnit + 3 px below the axis for the dates.
            plotTop = 30;
            plotBottom = viewHeight - labelPadding - dotRadiusUnit * 2 - 3;
            // For example, a width of 630 with a 30 px label column gives 20 px per day.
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
        // Strips the first and last characters and splits on commas, so "[a,b,c]" gives a, b, c;
        // labels from earlier calls are replaced.
        String[] dateList = dateString.substring(1, dateString.length() - 1).split(",");
        dayLabels.clear();
        for(int i =0;i<dateList.length;i++){
            String date = dateList[i];
            dayLabels.add(date);
        }
        //2. 提取需要画点的个数以及名称
        List<VariationListData> variationListDatas = asthmaReportFromData.variationList;
        List<Integer> tmpValues = new ArrayList<>();
        List<String> tmpLabels = new ArrayList<>();
        // Always 30 slots starting at 0, so any day without a variation entry draws a zero-height
        // bar in the below-20 colour.
        for(int i = 1;i<=30;i++){
            tmpLabels.add(i + "");
            tmpValues.add(0);//这边记录哮喘变异度
        }
        if(variationListDatas != null && variationListDatas.size() > 0){
            // Entry i fills slot i in list order. A list longer than 30 makes set throw
            // IndexOutOfBoundsException.
            for(int i = 0;i<variationListDatas.size();i++){
                VariationListData variationListData = variationListDatas.get(i);
                // The variation is scaled by 100 and truncated to a whole percentage: 0.237
                // becomes 23, which draws in the 20-to-30 band.
                tmpValues.set(i, (int)(Float.valueOf(variationListData.variation)*100));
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
