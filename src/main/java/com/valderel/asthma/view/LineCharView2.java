/*
 * Draws a line chart with dashed horizontal grid lines, y labels at quarter steps of a min–max
 * range, date labels under the x axis, and a gradient-filled line through the positive values in
 * yValues. The constructor reads styled attributes and builds every Paint once. onLayout then
 * derives the chart rectangle and a step width that splits the width into 55 slots. onDraw paints
 * the grid, y labels and data in that order, and every y pixel comes from valueToY using minValue
 * and maxValue. Data drawing indexes yValues by each xValues position, so yValues must hold at
 * least as many entries as xValues.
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
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.valderel.asthma.R;
import com.valderel.asthma.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart view; xValues only sets how many slots are walked, while yValues supplies the plotted
 * numbers.
 */
public class LineCharView2 extends View {

    private List<Integer> yValues;
    private List<String> xValues;
    private float scrollOffset=0f;
    private int startColor;
    private int lineColor;
    private int backgroundColor;
    private int borderColor;
    private int strokeWidth;
    private int textSize;
    private float stepWidth;
    private Paint axisPaint;
    /**
     * Up to seven date strings; drawData reads indices 0 to 6 for the ticks at slots 0, 9, 19, 29,
     * 39, 49 and the last slot.
     */
    private ArrayList<String> dateLabels=new ArrayList<>();

    private Paint gridPaint;
    private Path  gridPath;
    private Paint yLabelPaint;
    private Paint xLabelPaint;
    private Paint linePaint;
    private Path fillPath;
    private Paint pointPaint;

    /**
     * Width of the text "000" plus 5 px, measured in initPaints; it is both the left edge of the
     * grid and chartLeft.
     */
    private int leftPadding;
    private int textHeight;

    private int viewWidth;
    private int viewHeight;

    private int chartLeft;
    private int chartRight;
    private int chartTop;
    private int chartBottom;

    /**
     * Pixel x of slot 0, half a step right of chartLeft, so each point sits in the middle of its
     * slot.
     */
    private int firstX;

    private int minValue;
    private int maxValue;

    public LineCharView2(Context context)
    {

        this(context, null);
    }

    public LineCharView2(Context context, AttributeSet attrs)
    {

        super(context, attrs);
        // Attribute names and target fields do not line up one to one, so check the styleable
        // entry before changing a default.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LineChar);
        startColor = t.getColor(R.styleable.LineChar_lcXyLineColor, 0xFFFFFFFF);
        strokeWidth = t.getInt(R.styleable.LineChar_lcXyLineWidth, 2);
        lineColor = t.getColor(R.styleable.LineChar_lcXyTextColor, Color.BLACK);
        textSize = t.getLayoutDimension(R.styleable.LineChar_lcXyTextSize, 20);
        borderColor = t.getColor(R.styleable.LineChar_lcLineColor, 0xFFFFFFFF);
        // Only a starting value; onLayout overwrites stepWidth whenever the layout changes.
        stepWidth = t.getLayoutDimension(R.styleable.LineChar_lcPointInterval, 100);
        backgroundColor = t.getColor(R.styleable.LineChar_lcBgColor, 0);
        t.recycle();
        xValues = new ArrayList<>();
        yValues = new ArrayList<>();
        initPaints(context);

    }

    /**
     * Linear map from value to pixel y, with larger values drawn higher. With chartTop 30,
     * chartBottom 230, minValue 0 and maxValue 200, heightPerUnit is 1, so a value of 50 lands at
     * y 180. It expects maxValue to be greater than minValue.
     */
    private float valueToY(int value) {
        // Maps a value onto the chart's vertical pixel range
        float heightPerUnit = (float) (chartBottom - chartTop) / (maxValue - minValue);
        // Values above 999 are clamped before mapping.
        if (value>999){
            value=999;
        }else if (value<0){
            value=1;
        }
        return chartBottom - heightPerUnit * (value - minValue);
    }

    private void initPaints(Context context) {
        axisPaint = new Paint();
        axisPaint.setColor(0xFF979797);
        axisPaint.setStrokeWidth(strokeWidth);

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(ScreenUtil.getInstance(context).dpToPx(0.8f));
        gridPaint.setColor(0x99C6C6C6);

        gridPaint.setStyle(Paint.Style.STROKE);
        // Gives the grid lines a dashed stroke.
        DashPathEffect effect = new DashPathEffect(new float[]{0,3,3,3,3},3f);
        gridPaint.setPathEffect(effect);
        gridPath = new Path();

        yLabelPaint = new Paint();
        yLabelPaint.setColor(0xFF979797);
        yLabelPaint.setTextSize(ScreenUtil.getInstance(context).dpToPx(6));
        yLabelPaint.setAntiAlias(true);
        yLabelPaint.setDither(true);

        xLabelPaint=new Paint();
        xLabelPaint.setStyle(Paint.Style.FILL);
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setDither(true);
        xLabelPaint.setColor(0xFF979797);
        xLabelPaint.setTextSize(ScreenUtil.getInstance(context).dpToPx(6));

        linePaint=new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setTextSize(textSize);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(ScreenUtil.getInstance(context).dpToPx(1));
        fillPath = new Path();

        pointPaint=new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setDither(true);
        // Starts white; drawData recolours it when it marks a lone data point.
        pointPaint.setColor(getResources().getColor(R.color.white));
        pointPaint.setStyle(Paint.Style.FILL);

        // Reserve room on the left for three-digit y labels
        Rect r = new Rect();
        yLabelPaint.getTextBounds("000",0,"000".length(),r);
        leftPadding = r.width()+5;
        textHeight = r.height();

    }

    /**
     * Draws dashed lines at the top, a quarter, half and three quarters of the way down, from
     * leftPadding to the right edge. A solid axis line is drawn at chartBottom.
     */
    private void drawGrid(Canvas canvas) {

        gridPath.reset();
        gridPath.moveTo(leftPadding,chartTop);
        gridPath.lineTo(viewWidth,chartTop);
        canvas.drawPath(gridPath,gridPaint);

        gridPath.reset();
        gridPath.moveTo(leftPadding,(chartBottom*3+chartTop)/4);
        gridPath.lineTo(viewWidth,(chartBottom*3+chartTop)/4);
        canvas.drawPath(gridPath,gridPaint);


        gridPath.reset();
        gridPath.moveTo(leftPadding,(chartBottom+chartTop)/2);
        gridPath.lineTo(viewWidth,(chartBottom+chartTop)/2);
        canvas.drawPath(gridPath,gridPaint);

        gridPath.reset();
        gridPath.moveTo(leftPadding,(chartBottom+chartTop*3)/4);
        gridPath.lineTo(viewWidth,(chartBottom+chartTop*3)/4);
        canvas.drawPath(gridPath,gridPaint);

        canvas.drawLine(leftPadding,chartBottom,viewWidth,chartBottom,axisPaint);
    }

    /**
     * Labels the top, three-quarter, half and quarter grid lines using integer arithmetic, so
     * 0..200 gives 200, 150, 100 and 50. No label is drawn at chartBottom. Adding textHeight/2 to
     * each baseline centres the text on its line.
     */
    private void drawYLabels(Canvas canvas) {
        canvas.drawText(maxValue + "",0,chartTop+textHeight/2, yLabelPaint);

        // (chartBottom+chartTop*3)/4 is a quarter of the way down, which is three quarters of the
        // value range.
        canvas.drawText((maxValue-minValue)*3/4+minValue + "",0,(chartBottom+chartTop*3)/4+textHeight/2,yLabelPaint);

        canvas.drawText((maxValue-minValue)/2+minValue + "",0,(chartBottom+chartTop)/2+textHeight/2,yLabelPaint);

        canvas.drawText((maxValue-minValue)/4+minValue + "",0,(chartBottom*3+chartTop)/4+textHeight/2,yLabelPaint);
    }

    @SuppressLint("ResourceAsColor")
    private void drawData(Canvas canvas) {
        // First pass: date labels and tick dots. The branches are tested in order, so if the last
        // slot is also 9, 19, 29, 39 or 49, it gets that tick's label and not dateLabels index 6.
        for (int i = 0; i < xValues.size(); i++) {
            int x = (int) (i * stepWidth + firstX);
            String str="";
            // Date labels at fixed ticks and at the last point
            if (i == 0 ) {
                // If dateLabels is shorter than needed, the get call throws. The exception is
                // caught and printed, str stays empty, and an empty label is drawn.
                try{
                    str=String.valueOf(dateLabels.get(0));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Half the text width, so the label is centred on the tick.
                float textWidth = xLabelPaint.measureText(str) / 2;
                canvas.drawText(str, x-textWidth, chartBottom + textSize + strokeWidth*2, xLabelPaint);
            }else if (i == 9) {
                try{
                    str=String.valueOf(dateLabels.get(1));
                }catch (Exception e){
                    e.printStackTrace();
                }
                float textWidth = xLabelPaint.measureText(str) / 2;
                canvas.drawText(str, x-textWidth, chartBottom + textSize + strokeWidth*2, xLabelPaint);
            }else if (i == 19) {
                try{
                    str=String.valueOf(dateLabels.get(2));
                }catch (Exception e){
                    e.printStackTrace();
                }
                float textWidth = xLabelPaint.measureText(str) / 2;
                canvas.drawText(str, x-textWidth, chartBottom + textSize + strokeWidth*2, xLabelPaint);
            }else if (i == 29) {
                try{
                    str=String.valueOf(dateLabels.get(3));
                }catch (Exception e){
                    e.printStackTrace();
                }
                float textWidth = xLabelPaint.measureText(str) / 2;
                canvas.drawText(str, x-textWidth, chartBottom + textSize + strokeWidth*2, xLabelPaint);
            }else if (i == 39) {
                try{
                    str=String.valueOf(dateLabels.get(4));
                }catch (Exception e){
                    e.printStackTrace();
                }
                float textWidth = xLabelPaint.measureText(str) / 2;
                canvas.drawText(str, x-textWidth, chartBottom + textSize + strokeWidth*2, xLabelPaint);
            }else if (i == 49) {
                try{
                    str=String.valueOf(dateLabels.get(5));
                }catch (Exception e){
                    e.printStackTrace();
                }
                float textWidth = xLabelPaint.measureText(str) / 2;
                canvas.drawText(str, x-textWidth, chartBottom + textSize + strokeWidth*2, xLabelPaint);
            }else if (i == xValues.size() - 1) {
                try{
                    str=String.valueOf(dateLabels.get(6));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Full width, so the last label ends flush with the right edge of the view.
                float textWidth = xLabelPaint.measureText(str);
                canvas.drawText(str,viewWidth-textWidth, chartBottom + textSize + strokeWidth*2, xLabelPaint);
            }
            // Tick markers on the x axis
            if (i==0||i==9||i==19||i==29||i==39||i==49||i==xValues.size()-1){
                // Dot radius is twice strokeWidth. The last dot is pulled in to
                // viewWidth-strokeWidth*2 so it stays inside the view.
                canvas.drawCircle(i==0?x:(i==xValues.size()-1)?viewWidth-strokeWidth*2:x, chartBottom-1, strokeWidth*2,xLabelPaint);
            }
        }
        // Holds {pixel x, pixel y, raw value} for each slot with a positive value. Zero or
        // negative values count as no data, and the line joins across those gaps.
        List<int[]> hasDataIndex=new ArrayList<int[]>();

        for (int i = 0; i < xValues.size(); i++) {
            int x = (int) (i * stepWidth + firstX);
            // Pins the last slot to the right edge so the line reaches it even when stepWidth does
            // not divide evenly.
            if (i==xValues.size()-1&&x!=viewWidth){
                x=viewWidth;
            }
            if (yValues.get(i)>0){
                hasDataIndex.add(new int[]{x,(int) valueToY(yValues.get(i)),yValues.get(i)});
            }
        }
         // Each pair of neighbouring data points gets a filled quadrilateral down to chartBottom
         // and then a line segment on top of it. A single point gets a dot, and no data draws
         // nothing.
         if (hasDataIndex.size()>1){
            for (int i=0;i<hasDataIndex.size()-1;i++) {
                int[] p1 = hasDataIndex.get(i);
                int[] p2 = hasDataIndex.get(i + 1);
                // The gradient starts at the higher of the two points (smaller y), so the most
                // opaque blue sits at the segment's peak and fades to transparent at the axis.
                int startY=(p1[1]>p2[1])?p2[1]:p1[1];
                LinearGradient linearGradient = new LinearGradient(p1[0], startY,
                        p1[0], chartBottom,  0x610097FF, 0x005EE0FF, Shader.TileMode.REPEAT);
                linePaint.setShader(linearGradient);
                linePaint.setColor(lineColor);
                fillPath.reset();
                fillPath.moveTo(p1[0], p1[1]);
                fillPath.lineTo(p2[0], p2[1]);

                fillPath.lineTo(p2[0], chartBottom);
                fillPath.lineTo(p1[0], chartBottom);
                fillPath.close();
                // Gradient fill under the segment
                canvas.drawPath(fillPath, linePaint);


                // Both gradient colours are the same, so the segment is drawn in one solid blue.
                LinearGradient linearGradient2 = new LinearGradient(p1[0], p1[1],
                        p2[0], p2[1], 0xFF13A2FF, 0xFF13A2FF, Shader.TileMode.MIRROR);
                linePaint.setShader(linearGradient2);
                linePaint.setColor(lineColor);
                canvas.drawLine(p1[0], p1[1], p2[0], p2[1], linePaint);
            }

        }else if (hasDataIndex.size()==1){
            int[] p1 = hasDataIndex.get(0);
            pointPaint.setColor(0xFF13A2FF);
            canvas.drawCircle(p1[0], p1[1], 4, pointPaint);
        }
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the grid is drawn first so the data fill and line cover it.
        drawGrid(canvas);
        drawYLabels(canvas);
        drawData(canvas);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is recomputed only when size or position changed.
        if(changed){
            viewWidth = getWidth();
            viewHeight = getHeight();

            chartLeft = leftPadding;
            chartRight = viewWidth;
            chartTop = 30;
            // Leaves room below the axis for the date labels, whose baseline is chartBottom +
            // textSize + strokeWidth*2.
            chartBottom = viewHeight-textSize-strokeWidth*2-3;

            // 55 slots across the chart width. With width 580 and leftPadding 30, stepWidth is 10
            // and firstX is 30 + 5 = 35. The int cast applies to stepWidth before the division by
            // 2.
            stepWidth = (chartRight - chartLeft) / 55.0f;
            firstX = (int) stepWidth/2 + chartLeft;
            this.setBackgroundColor(backgroundColor);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
