/*
 * A View that draws one grey dashed stroke starting at its top-left corner. The dslOrientation
 * attribute chooses the direction: 1 draws across the full width, and any other value, including
 * the default 0, draws down the full height. The paint and path are built once in initPaint and
 * used by onDraw.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valderel.asthma.R;
import com.valderel.asthma.util.ScreenUtil;

/**
 * 用户药房，画虚线
 */

public class DrugStoreDashedLineView extends View {
    private Paint linePaint;
    private Path path;
    //1表示横向，其他竖向(默认)
    private int orientation;

    /**
     * No attributes are read here, so orientation stays 0 and the line is drawn vertically.
     */
    public DrugStoreDashedLineView(Context context) {
        super(context);
        initPaint(context);
    }

    public DrugStoreDashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrugStoreDashedLineView);
        orientation = a.getInteger(R.styleable.DrugStoreDashedLineView_dslOrientation, 0);
        a.recycle();
        initPaint(context);
    }

    private void initPaint(Context context) {
        // The stroke width is 1.2 dp converted to pixels, so the line keeps the same physical
        // thickness on screens of different density.
        float strokeWidth = ScreenUtil.getInstance(context).dpToPx(1.2f);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFD6D6D6);
        linePaint.setStrokeWidth(strokeWidth);
        path = new Path();
        // The dash intervals and the phase are plain pixel values, not dp, so dash spacing is not
        // scaled with screen density the way the stroke width is.
        DashPathEffect effects = new DashPathEffect(new float[]{0, 3, 3, 3}, 3);
        linePaint.setPathEffect(effects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (orientation == 1) {
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
        } else {
            path.moveTo(0, 0);
            path.lineTo(0, getHeight());
        }
        canvas.drawPath(path, linePaint);
    }
}
