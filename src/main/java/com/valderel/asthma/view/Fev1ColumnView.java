/*
 * A horizontally scrollable chart of one month, where each day is split into a morning and an
 * evening column. The points from a ScoreSummary are drawn as dots joined by a line, with Y-axis
 * labels in a fixed left margin. setData loads values and sets the scroll start, and onLayout
 * records the view size and scroll bounds. Drags and flings shift the shared offsetX, clamped
 * between minOffsetX and maxOffsetX (0). Taps map to a day index and notify the listener.
 * minOffsetX depends on viewWidth, so a value computed before layout uses width 0 until onLayout
 * recomputes it.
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

import com.valderel.asthma.R;
import com.valderel.asthma.data.DataPoint;
import com.valderel.asthma.data.ScoreSummary;
import com.valderel.asthma.util.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 第一秒呼气容积（FEV1）L柱状图
 */

public class Fev1ColumnView extends View{

    private Context context;

    // 画笔
    private Paint fillPaint;
    private Paint linePaint;
    private Paint dotPaint;
    private Paint axisTextPaint;
    private Paint gridPaint;
    private Paint borderPaint;
    private Paint dayTextPaint;
    private Paint mealTextPaint;
    private Paint barPaint;

    // PATH
    private Path gridPath;
    private Path linePath;

    // 数据
    private int dayCount = 30;      // 一个月中的总天数
    private int viewWidth;
    private int viewHeight;

    // 图表属性
    private int columnWidth;        // 半天一列的宽度
    private float textSize;         // 日期文字大小
    private float smallTextSize;    // 早晚文字大小
    private int leftMargin;         // 左侧Y轴区域宽度
    private int offsetX;            // 横向滚动偏移量
    /**
     * The starting value of 10 only holds until onLayout, setData or setDayRange computes the real
     * lower bound of the scroll.
     */
    private int minOffsetX = 10;
    private int maxOffsetX;         // 滑动最大距离
    private float lastTouchX = 0;
    private float downX = 0;

    /**
     * This flag is reset at the start of each onDraw, so the first plotted point only starts the
     * line and each later point draws a segment back to the previous one.
     */
    private boolean firstPoint = true;

    private List<DataPoint> dataList;

    // Y轴
    private String leftLabel;
    /**
     * This is an upper clamp for plotted values in valueToY. It defaults to 11 unless the
     * fcMaxRange attribute sets it.
     */
    private float maxRange = 11;
    /**
     * maxValue and minValue are the top and bottom of the Y axis. They are set only in setData and
     * also drive the four axis labels.
     */
    private float maxValue;
    private float minValue;

    private boolean selected = false;

    private  PefColumnView.OnColumnSelectListener clickListener;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * This is the tapped day index. It is only highlighted while selected is true, and setData
     * clears selected but leaves this index as it was.
     */
    private int selectedIndex = 0;

    public Fev1ColumnView(Context context) {
        super(context);
        initView(context);
    }

    public Fev1ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * The context field must be assigned before any size is computed, because toPxInt and
     * toPxFloat read it. All sizes are given in dp and turned into pixels through screen density.
     */
    private void initView(Context context) {
        this.context = context;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new ColumnGestureListener());
        leftMargin = toPxInt(50);
        columnWidth = toPxInt(20);
        textSize = toPxFloat(7);
        smallTextSize = toPxFloat(7);
        gridPath = new Path();
        linePath = new Path();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(toPxFloat(0.5f));
        borderPaint.setColor(0x33979797);
        mealTextPaint = new Paint();
        mealTextPaint.setAntiAlias(true);
        mealTextPaint.setTextSize(smallTextSize);
        mealTextPaint.setStyle(Paint.Style.FILL);
        mealTextPaint.setColor(0xFF686868);
        mealTextPaint.setTextAlign(Paint.Align.CENTER);
        axisTextPaint = new Paint();
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setStyle(Paint.Style.FILL);
        axisTextPaint.setColor(0xFF686868);
        axisTextPaint.setTextSize(toPxInt(7));
        dayTextPaint = new Paint();
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setStyle(Paint.Style.FILL);
        dayTextPaint.setColor(0xFF323232);
        dayTextPaint.setTextSize(textSize);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x33979797);
        gridPaint.setStrokeWidth(toPxFloat(1));
        DashPathEffect gridDe = new DashPathEffect(new float[]{0, 3, 3, 3, 3}, 3);
        gridPaint.setPathEffect(gridDe);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF36ACF4);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFF36ACF4);
        linePaint.setStrokeWidth(toPxFloat(0.5f));
    }

    /**
     * Despite returning a float, this rounds to whole pixels through the int cast. For example,
     * 2.5 dp at density 2 gives 5.0 + 0.5 = 5.5, which truncates to 5.
     */
    private float toPxFloat(float padding) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (padding * density + 0.5);
    }

    /**
     * The left label comes from fcLeftLabel, and maxRange from fcMaxRange with a default of 11.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fev1Column);
        leftLabel = a.getString(R.styleable.Fev1Column_fcLeftLabel);
        maxRange = a.getFloat(R.styleable.Fev1Column_fcMaxRange, 11);
    }

    /**
     * 转化为象素
     * @param paddingSize(dp)
     * @return 象素值
     */
    private int toPxInt(int paddingSize) {
        // This adds 0.5 before truncating, so the result is rounded. For example, 20 dp at density
        // 2.75 gives 55.0 + 0.5, which becomes 55 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (paddingSize * density + 0.5);
    }

    /**
     * 数据转换成坐标轴
     * @param value     值
     * @param scaling   绘图区域高度
     * @return float
     */
    private float valueToY(float value, float scaling) {
        float ratio = scaling / (maxValue-minValue);
        if (value > maxRange) {
            value = maxRange;
        } else if (value < 0) {
            value = 0;
        }
        return scaling - ratio * (value-minValue);
    }

    /**
     * 画小点
     *
     * @param centerX 圆心 X
     * @param centerY 圆心 Y
     */
    private void drawDot(Canvas canvas, float centerX, float centerY) {
        // The dot radius is 2.5 dp, rounded to whole pixels by toPxFloat.
        canvas.drawCircle(centerX, centerY, toPxFloat(2.5f), dotPaint);
    }

    /**
     * 找到第一个计数大于0的数据项，返回其值作为滚动的初始位置
     *
     * @param dataList 所有数据
     */
    private int findFirstValue(List<DataPoint> dataList) {
        // This returns the point's index (its day). It returns 0 for a null or empty list, or when
        // no point has a positive value.
        if (dataList != null) {
            if (dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getValue() > 0) {
                        return dataList.get(i).getIndex();
                    }
                }
            }
        }
        return 0;
    }

    private void handleTap(float x, float y) {
        // Taps inside the left label margin are ignored. Later x values are measured from the
        // start of the plot area.
        if (x < leftMargin) return;
        x -= leftMargin;
        // Example: columnWidth 20, offsetX -50, maxOffsetX 0. The index starts at 50/40 = 1, the
        // first full day boundary is at 40 - 10 = 30, and a tap at x = 75 past the margin gives
        // dv 45, so the index becomes 3.
        int index = (maxOffsetX - offsetX) / (2 * columnWidth);
        float dv = x - ((maxOffsetX + 2 * columnWidth - (maxOffsetX - offsetX) % (2 * columnWidth)));
        if (dv >= 0) {
            index += 1 + (int) (dv / (2 * columnWidth));
        }
        // Indices up to dayCount are accepted, because onDraw paints dayCount + 1 day bands.
        if (index < 0 || index > dayCount) return;
        // Tapping the highlighted day again only clears the highlight and does not notify the
        // listener. A new day notifies it with the new index.
        if (index == selectedIndex && selected) {
            selected = false;
        } else {
            this.selectedIndex = index;
            selected = true;
            if (clickListener != null) {
                clickListener.onColumnSelected(selectedIndex);
            }

        }
        invalidate();
    }

    /**
     * 设置需要显示的年月
     * @param year  年
     * @param month 月
     */
    public void setDayRange(int year, int month) {

        dayCount = DateUtils.getDaysInMonth(year, month);
        // Example: viewWidth 1080, leftMargin 150, columnWidth 60 and 30 days give 1080 - 150 -
        // 3600 - 60 = -2730. That is the furthest left the content may scroll.
        minOffsetX = viewWidth - leftMargin - dayCount * 2 * columnWidth - columnWidth;
        invalidate();
    }

    /**
     * 设置数据
     *
     * @param scoreSummary scoreSummary
     * @param year         指定年
     * @param month        指定月
     */
    public void setData(ScoreSummary scoreSummary, int year, int month) {
        // maxValue takes the summary's average score and minValue its peak score. These bound the
        // Y axis for both the dots and the labels.
        maxValue = scoreSummary.getAverageScore();
        minValue = scoreSummary.getPeakScore();
        dataList = scoreSummary.getPoints();
        dayCount = DateUtils.getDaysInMonth(year, month);
        // Resetting lastTouchX to 0 makes maxOffsetX 0, so the content can never scroll right past
        // the start of the first day.
        lastTouchX = 0;
        maxOffsetX = (int) lastTouchX;
        minOffsetX = viewWidth - leftMargin - dayCount * 2 * columnWidth - columnWidth;
        // The view scrolls so the first point with a positive value starts at the left edge. Each
        // day is two columns wide, so index 5 with columnWidth 20 gives -200. The result is then
        // clamped to minOffsetX.
        offsetX = -findFirstValue(dataList) * columnWidth * 2;
        if (offsetX < minOffsetX) {
            offsetX = minOffsetX;
        }
        selected = false;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // onFling starts the Scroller at lastTouchX. Each step adds the difference between the
        // previous and the current Scroller x to offsetX, clamped to the same bounds as a drag.
        // The fling itself is unbounded, so the clamp is the only limit.
        if (scroller.computeScrollOffset()) {
            float dX = lastTouchX - scroller.getCurrX();
            lastTouchX = scroller.getCurrX();
            offsetX = (offsetX + dX > maxOffsetX) ? maxOffsetX : ((offsetX + dX < minOffsetX) ? minOffsetX : (int)(offsetX + dX));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pxLeft = leftMargin;
        // pxCenter is the bottom of the chart. It leaves one and a half text heights below for the
        // day labels. dh is a tenth of this height: the top band holds the morning and evening
        // labels, and values are plotted between 2·dh and 10·dh.
        float pxCenter = (viewHeight - textSize * 1.5f);
        gridPath.reset();
        linePath.reset();
        firstPoint = true;
        // The path starts at the origin, so these calls draw the top, right and bottom edges of
        // the margin box. A separator is then drawn under the top label band.
        gridPath.lineTo(pxLeft, 2);
        gridPath.lineTo(pxLeft, pxCenter);
        gridPath.lineTo(0, pxCenter);

        gridPath.moveTo(0, pxCenter/10f);
        gridPath.lineTo(pxLeft, pxCenter/10f);
        canvas.drawPath(gridPath, borderPaint);

        canvas.save();
        float px3 = toPxInt(15);
        float dh = pxCenter/10f;
        float pyCenter = (pxCenter - dh)/2;
        // The canvas is rotated by -90 degrees so the left label reads vertically. It is drawn at
        // 5 dp only when the label is non-empty, and the size is set back to 7 dp before the value
        // labels are drawn.
        canvas.rotate(-90, px3, 10f+pyCenter);
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = axisTextPaint.getFontMetrics();
        int baseline = (int)(pyCenter -fontMetrics.top/2 - fontMetrics.bottom/2);
        if (!TextUtils.isEmpty(leftLabel)) {
            axisTextPaint.setTextSize(toPxInt(5));
            canvas.drawText(leftLabel, toPxInt(10), baseline, axisTextPaint);
        }
        canvas.restore();

        canvas.save();
        canvas.translate(0, dh);
        axisTextPaint.setTextSize(toPxInt(7));
        axisTextPaint.setTextAlign(Paint.Align.RIGHT);
        fontMetrics = axisTextPaint.getFontMetrics();
        baseline = (int)(dh -fontMetrics.top/2 - fontMetrics.bottom/2);
        // "##0.00" always shows two decimals; for example, 3.456 is shown as 3.46.
        String text = new DecimalFormat("##0.00").format(maxValue);
        canvas.drawText(text, pxLeft-toPxInt(5), baseline, axisTextPaint);
        // The labels sit at the quarter marks of the plot. With dots mapped from 2·dh to 10·dh,
        // the value at three quarters lands at 4·dh, half at 6·dh and one quarter at 8·dh,
        // matching these baselines.
        float vh = (maxValue - minValue)*3/4 + minValue;
        text = new DecimalFormat("##0.00").format(vh);
        canvas.drawText(text, pxLeft-toPxInt(5), baseline+2*dh, axisTextPaint);
        vh = (maxValue - minValue)/2 + minValue;
        text = new DecimalFormat("##0.00").format(vh);
        canvas.drawText(text, pxLeft-toPxInt(5), baseline+4*dh, axisTextPaint);
        vh = (maxValue - minValue)/4 + minValue;
        text = new DecimalFormat("##0.00").format(vh);
        canvas.drawText(text, pxLeft-toPxInt(5), baseline+6*dh, axisTextPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(leftMargin, 0);
        canvas.clipRect(0, 0, viewWidth, viewHeight, Region.Op.INTERSECT);
        // Every day band is covered in translucent white. The selected day is fully transparent
        // instead, so it stands out against the others.
        for (int i = 0; i < dayCount + 1; i++) {
            int startLeft = offsetX + 2*i*columnWidth;
            barPaint.setColor(selectedIndex == i && selected ? 0x00FFFFFF : 0x9EFFFFFF);
            canvas.drawRect(startLeft, 0, startLeft + 2 * columnWidth, pxCenter, barPaint);
        }
        gridPath.reset();
        // The frame and the dashed row lines do not use offsetX, so they stay fixed while the
        // bands, vertical lines, labels and dots scroll.
        gridPath.lineTo(columnWidth*dayCount*2, 2);
        gridPath.lineTo(columnWidth*dayCount*2, pxCenter);
        gridPath.lineTo(0, pxCenter);
        gridPath.moveTo(0, pxCenter/10f);
        gridPath.lineTo(columnWidth*dayCount*2, pxCenter/10f);
        canvas.drawPath(gridPath, borderPaint);

        gridPath.reset();
        for (int i = 2; i < 10; i++) {
            gridPath.moveTo(0, i*dh);
            gridPath.lineTo(columnWidth*dayCount*2, i*dh);
        }
        canvas.drawPath(gridPath, gridPaint);

        gridPath.reset();
        // Here i counts half-day columns, with even for morning and odd for evening. The line at
        // the right edge of each column is drawn 1 px thick inside a day and 2 px thick at the end
        // of a day. The day label sits on the line between a day's two columns; for example, i = 0
        // draws "1日" at offsetX + columnWidth.
        for (int i = 0; i < dayCount*2; i++) {
            int left = offsetX + columnWidth*(i+1);
            gridPath.reset();
            gridPath.moveTo(left, 0);
            gridPath.lineTo(left, pxCenter);
            if (i%2==0) {
                borderPaint.setStrokeWidth(1);
            } else {
                borderPaint.setStrokeWidth(2);
            }
            canvas.drawPath(gridPath, borderPaint);
            if (i%2==0) {
                canvas.drawText("" + (i/2+1)+"日", left, textSize+pxCenter, dayTextPaint);
            }
            fontMetrics = mealTextPaint.getFontMetrics();
            baseline = (int)(dh/2 -fontMetrics.top/2 - fontMetrics.bottom/2);
            canvas.drawText(i%2==0?"早":"晚", left-columnWidth/2, baseline, mealTextPaint);

            // Points are matched to columns by list position, so position 0 is day 1 morning and
            // position 1 is day 1 evening.
            if (dataList != null && dataList.size() > 0 && i < dataList.size()) {
                float value = dataList.get(i).getValue();
                // Values of zero or less draw no dot. They do not break the line either, because
                // the next positive point still joins the last one drawn.
                if (value > 0) {
                    float centerX = left - columnWidth / 2;
                    float centerY = valueToY(value, 8f*dh);
                    drawDot(canvas, centerX, centerY+2*dh);
                    if (firstPoint) {
                        firstPoint = false;
                    } else {
                        linePath.lineTo(left - columnWidth / 2, valueToY(value, 8f*dh)+2*dh);
                    }
                    linePath.moveTo(left - columnWidth / 2, valueToY(value, 8f*dh)+2*dh);
                    canvas.drawPath(linePath, linePaint);
                }
            }
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The size and scroll bounds are only refreshed when the layout changes. Resetting
        // lastTouchX sets maxOffsetX back to 0.
        if (changed) {
            viewWidth = this.getWidth();    // 视图的宽度
            viewHeight = this.getHeight();  // 视图的高度
            // 重置最大位移
            lastTouchX = 0;
            maxOffsetX = (int) lastTouchX;
            minOffsetX = viewWidth - leftMargin - dayCount * 2 * columnWidth - columnWidth;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch stops a running fling. Each event also goes to the gesture detector, which
        // handles flings and taps.
        scroller.abortAnimation();
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // This stops a scrolling parent from taking over the drag while the finger is on
                // the chart.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are scaled by 1.5. For example, a 10 px finger move shifts the content 15
                // px, clamped to the scroll bounds.
                float dX = (event.getX() - lastTouchX)*1.5f;
                lastTouchX = event.getX();
                offsetX = (offsetX + dX > maxOffsetX) ? maxOffsetX : ((offsetX + dX < minOffsetX) ? minOffsetX : (int)(offsetX + dX));
                downX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning true keeps the move and up events of the same gesture coming to this view.
        return true;
    }

    public void setLeftLabel(String text) {
        this.leftLabel = text;
    }

    private class ColumnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated, so the Scroller's x moves against the finger. computeScroll
            // then turns that into an offsetX change in the finger's direction, the same as a
            // drag.
            scroller.fling((int)lastTouchX, 0, (int)(-velocityX), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            invalidate();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleTap(e.getX(), e.getY());
            return super.onSingleTapUp(e);
        }
    }

    /**
     * The listener receives the tapped day index, as worked out in handleTap.
     */
    public void setOnTouchClickListener(PefColumnView.OnColumnSelectListener listener) {
        this.clickListener = listener;
    }


}
