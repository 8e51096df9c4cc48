/*
 * Draws one month of yes/no bars for the record list chosen by chartType: each day with at least
 * one record gets a full-height bar, and every other day stays empty. setData picks the title and
 * list, sizes the day slots from the month's length, marks the days parsed from each record's
 * diaryDate, recomputes the plot geometry and invalidates. onLayout recomputes the same geometry
 * when the size changes. onDraw draws the bars, the dots and day numbers under days 1, 5, 10, 15,
 * 20, 25 and the last day, the axis, and the title at the top-left.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valderel.asthma.beans.SymptomReportData;
import com.valderel.asthma.beans.SymptomReportListData;
import com.valderel.asthma.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarCharView2 extends View {
    /**
     * initPaints measures this initial string once, and titles set later by setData reuse its
     * height.
     */
    private String title="患者症状";
    private int viewWidth;
    //标题文本的宽
    private int titleWidth;
    //标题文本的高
    private int titleHeight;
    //View的高度
    private int viewHeight;
    //底部X轴的数据
    private List<String> xLabels;
    //每天是否有记录
    private List<Integer> barValues;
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
    //用来表明标题的画笔
    private Paint titlePaint;
    //网格线的画笔
    private Paint gridPaint;
    //网格线
    private Path gridPath;
    //每个柱所占的宽度
    private float barSpacing;
    private float unusedScale = 0.0f;
    //阴影颜色
    private int shadowColor;
    //日期标签文字大小
    private int labelTextSize;
    //高亮的内圈颜色
    private int highlightColor;
    //高亮的外圈颜色
    private int fillColor;
    //点的X单位
    private int dotRadiusUnit;
    /**
     * Number of day slots and the divisor for barSpacing; it is 30 until setData sets the month's
     * length.
     */
    private int maxDays; //最大天数
    public BarCharView2(Context context) {
        this(context, null);
    }
    public BarCharView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        //高亮的内圈颜色
        highlightColor = Color.WHITE;
        //点的半径
        dotRadiusUnit = ScreenUtil.getInstance(context).dpToPx(1);
        //阴影颜色
        shadowColor = Color.BLACK;
        labelTextSize = ScreenUtil.getInstance(getContext()).dpToPx(7);
        //高亮的外圈颜色
        fillColor = Color.WHITE;
        barSpacing = 100;
        backgroundColor = Color.TRANSPARENT;
        maxDays = 30;
        xLabels = new ArrayList<>();
        barValues = new ArrayList<>();
        initPaints(context);
    }
    /**
     * Returns 31 or 30 by matching the month's decimal text against the two lists. Every other
     * month, including 2 and any value outside 1 to 12, gets the leap-year rule: 29 if the year is
     * divisible by 4 but not by 100, or divisible by 400, otherwise 28.
     */
    private int getDaysInMonth(int month, int year){//year和month是int类型
        String[] strings31 = {"1", "3", "5", "7", "8", "10", "12"};
        String[] strings30 = {"4", "6", "9","11"};
        List<String> strings31List= Arrays.asList(strings31);
        List<String> strings30List= Arrays.asList(strings30);

        if(strings31List.contains("" +month ))
        {
            return  31;
        }else if(strings30List.contains("" +month ))
        {
            return  30;
        }
        //如果是闰年
        else if (((year%4 ==0) && (year%100 !=0)) ||(year%400==0))
        {
            return  29;
        }
        else
        {
            return  28;
        }
    }
    private void initPaints(Context context) {
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setDither(true);
        // onDraw sets this paint's colour and width again before drawing the axis.
        axisPaint.setStrokeWidth(dotRadiusUnit);

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(ScreenUtil.getInstance(context).dpToPx(0.5f));
        gridPaint.setColor(0x51ececec);
        gridPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect effects = new DashPathEffect(new float[]{0, 3, 3, 3, 3}, 3);
        gridPaint.setPathEffect(effects);
        gridPath = new Path();

        titlePaint = new Paint();
        titlePaint.setColor(0xff686868);
        titlePaint.setTextSize(ScreenUtil.getInstance(context).dpToPx(12));
        titlePaint.setAntiAlias(true);
        titlePaint.setDither(true);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setDither(true);
        markerPaint.setTextSize(labelTextSize);
        markerPaint.setStyle(Paint.Style.FILL);

        barPaint =new Paint();
        barPaint.setColor(0xffbdbbdc);
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);
        barPaint.setTextSize(labelTextSize);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth((int)(dotRadiusUnit*1.8));

        // Only the initial title is measured; titleHeight becomes both the title's baseline and
        // the gap above the bars.
        Rect textBounds = new Rect();
        titlePaint.getTextBounds(title, 0, title.length(), textBounds);
        titleWidth = textBounds.width();
        titleHeight = textBounds.height();
    }
    public void setData(int chartType,SymptomReportData symptomReportData,int year,int month){
        maxDays = getDaysInMonth(month,year);
        List<Integer> tmpValues = new ArrayList<>();
        List<String> tmpLabels = new ArrayList<>();
        // One slot per day of the month, labelled "1" to maxDays and starting at 0.
        for(int i = 1;i<=maxDays;i++){
            tmpLabels.add(i + "");
            tmpValues.add(0);
        }
        //按照type（当前图表的类型）记录数据
        List<SymptomReportListData> symptomReportListDataList = new ArrayList<>();
        // Types 1 to 4 choose the title and list. Any other type keeps the previous title and the
        // empty list, so every bar stays 0.
        if(chartType == 1){
            title = "咳嗽喘息";
            symptomReportListDataList = symptomReportData.coughList;
        }else if(chartType == 2) {
            title = "呼吸困难";
            symptomReportListDataList = symptomReportData.wheezeList;
        }else if(chartType == 3) {
            title = "影响睡眠";
            symptomReportListDataList = symptomReportData.wakeList;
        }else if(chartType == 4){
            title = "急救用药";
            symptomReportListDataList = symptomReportData.emergenciesList;
            // Type 4 also recolours the title and bars. Nothing in this class sets them back, so
            // later calls with other types keep these colours.
            titlePaint.setColor(0xffff8a39);
            barPaint.setColor(0x80ff8a39);
        }

        if(symptomReportListDataList != null && symptomReportListDataList.size() > 0){
            // The try wraps the whole loop. The first record whose date cannot be parsed, or whose
            // day exceeds maxDays, ends the loop, and days already marked stay marked.
            try {
                for(int i = 0;i<symptomReportListDataList.size();i++){
                    SymptomReportListData symptomReportListData = symptomReportListDataList.get(i);
                    if(symptomReportListData!=null&& !TextUtils.isEmpty(symptomReportListData.diaryDate)) {
                        String dateString = symptomReportListData.diaryDate;
                        // The third '-'-separated field is the day of the month: a field of "7"
                        // sets slot 6 to 1. Several records on the same day just set that slot
                        // again.
                        tmpValues.set(Integer.valueOf(dateString.split("-")[2]) -1, 1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        barValues = tmpValues;
        xLabels = tmpLabels;
        viewWidth = getWidth();
        viewHeight = getHeight();
        // There is no Y-label column, so plotLeft is 0. For example, a width of 620 and a 31-day
        // month give 20 px per day.
        plotLeft = 0;
        plotRight = viewWidth;
        originX = plotLeft;
        barSpacing = (float) (plotRight - plotLeft) / maxDays;
        // plotTop is 5dp, and plotBottom leaves labelTextSize + 2*dotRadiusUnit + 3 px below the
        // axis for the day numbers.
        plotTop = ScreenUtil.getInstance(getContext()).dpToPx(5);
        plotBottom = viewHeight - labelTextSize  - dotRadiusUnit * 2 - 3;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        //每天的Bar，用来表示当天是否有记录
        int size = xLabels.size();
        for (int i = 0; i < size; i++) {
            float startX = originX + i * barSpacing;
            int value = barValues.get(i);
            if (value == 1) {
                // Bars run from titleHeight below plotTop down to the axis, which keeps them below
                // the title drawn at baseline titleHeight.
                canvas.drawRect(startX + barSpacing / 4, plotTop + titleHeight, startX + barSpacing * 3 / 4, plotBottom, barPaint);
            }
            //底部X上的日期
            if(i == 0 || i == 4 || i == 9 || i == 14 || i == 19 || i == 24 || i == size-1){
                // Marked days are indexes 0, 4, 9, 14, 19, 24 and size-1, labelled with their day
                // number from xLabels.
                markerPaint.setColor(0xffbbbec1);
                String stepLabel = "" + Integer.valueOf(xLabels.get(i));
                canvas.drawCircle(startX + barSpacing / 2, plotBottom-1, dotRadiusUnit * 1.5f, markerPaint);
                float xPoint;
                // The first label starts at its slot centre and the last label ends there, so
                // neither runs past the view's left or right edge; the rest are centred.
                if (i == 0) {
                    xPoint = startX + barSpacing / 2;
                }else if(i == size-1){
                    xPoint = startX + barSpacing / 2 -markerPaint.measureText(stepLabel);
                }else{
                    xPoint = startX + barSpacing / 2 -markerPaint.measureText(stepLabel)/2;
                }
                // The baseline lands 3 px above the view's bottom, because of the space plotBottom
                // reserves.
                canvas.drawText(stepLabel,xPoint,plotBottom + labelTextSize + dotRadiusUnit * 2, markerPaint);
            }
        }

        //画X轴
        axisPaint.setColor(0x99979797);
        axisPaint.setStrokeWidth(2);
        // The axis runs from the first slot's centre to the last slot's centre, since plotLeft is
        // 0 and the slots fill the full width.
        canvas.drawLine(plotLeft + barSpacing / 2, plotBottom, plotRight - barSpacing / 2, plotBottom, axisPaint);
        // The title sits at the top-left with its baseline at titleHeight, so the text starts at
        // the view's top edge.
        canvas.drawText(title, plotLeft, titleHeight, titlePaint);
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            plotLeft = 0;
            originX = plotLeft;
            plotRight = viewWidth;
            plotTop = ScreenUtil.getInstance(getContext()).dpToPx(5);
            plotBottom = viewHeight - labelTextSize - dotRadiusUnit * 2 - 3;
            // This is the same geometry as setData. barSpacing uses maxDays, which is 30 until
            // setData has run.
            barSpacing = (float) viewWidth / maxDays;
            setBackgroundColor(backgroundColor);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
