/*
 * setAdapter turns every adapter position into a child view with its own click report, then asks
 * for layout. onMeasure and onLayout place the children in three columns of square cells with a
 * fixed gap, all derived from the view's width. A single child instead takes the size set by
 * setDefaultWidth and setDefaultHeight. No limit of nine is applied: ten items give four rows.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valderel.asthma.adapter.ListAdapterBase;

/**
 * 九宫格图片：一张图按默认宽高显示，多张图每行三张
 */
public class NineGridlayout extends ViewGroup {

    private static final int COLUMNS = 3;
    /**
     * The gap is in pixels, not dp.
     */
    private static final int GAP = 6;

    /**
     * Used only for a single child; both stay 0 unless set before layout, which leaves that child
     * with no size.
     */
    private int defaultWidth;
    private int defaultHeight;
    private ListAdapterBase adapter;
    private OnItemClickListener onItemClickListener;

    public NineGridlayout(Context context) {
        super(context);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    public void setOnItemClickListerner(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Removes the old children and builds a fresh view for every position at once; the adapter
     * must not be null.
     */
    public void setAdapter(ListAdapterBase adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each listener captures its own position, so a tap reports the index of the tapped
            // view.
            final int position = i;
            View child = adapter.getView(i, null);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
            addView(child);
        }
        requestLayout();
    }

    private int cellWidth(int width) {
        // Three cells and two gaps share the width; e.g. 306 px gives (306 - 12) / 3 = 98 px
        // cells.
        return getChildCount() == 1 ? defaultWidth : (width - GAP * (COLUMNS - 1)) / COLUMNS;
    }

    private int cellHeight(int width) {
        return getChildCount() == 1 ? defaultHeight : cellWidth(width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // Rounds up, so 4 items take 2 rows and 0 items take none.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int cellWidth = cellWidth(width);
        int cellHeight = cellHeight(width);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        // E.g. 5 children in 98 px cells give 2 * 98 + 6 = 202 px; a single child gives exactly
        // defaultHeight.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cellHeight + (rows - 1) * GAP);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = cellWidth(r - l);
        int cellHeight = cellHeight(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Positions are relative to this view and padding is ignored; e.g. item 4 with 98 px
            // cells sits at left 104, top 104.
            int left = (i % COLUMNS) * (cellWidth + GAP);
            int top = (i / COLUMNS) * (cellHeight + GAP);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
