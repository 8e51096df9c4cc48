/*
 * State centres on two linked values, selectedIndex and offsetX. moveTo sets them together, and a
 * drag moves them apart until release; onDraw places every label from offsetX. Every setter clamps
 * the selectable range through clampIndex, and setItems resets it to the whole list, so the items
 * are set first and the range after. Only settle reports onWheelSelected, and only when the day
 * differs from lastSettledIndex. setItems clears that field, and setSelectedDate sets it without
 * reporting.
 */
package com.valderel.asthma.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valderel.asthma.params.RecordDays;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal wheel of days for the diary: each item is one day ("yyyy-MM-dd"), labelled with its
 * day of the month; the middle item is the selected day. Only the days from the min to the max
 * selectable index can be reached (the others are drawn faded). Dragging moves the wheel an item
 * per item width dragged and a tap on an item moves it to the middle; on release the wheel settles
 * on the nearest reachable day.
 */
public class WheelRecordView extends View {

    public interface OnWheelItemSelectedListener {
        /** The wheel settled on a day other than the one it last settled on. */
        void onWheelSelected(WheelRecordView wheel, int position);

        /** While dragging, the day in the middle changed to this position. */
        void onWheelScrolled(WheelRecordView wheel, int offset);

        /** A finger went down on the wheel. */
        void onWheelTouched();
    }

    private List<RecordDays> items = new ArrayList<>();
    private int minSelectableIndex = 0;
    private int maxSelectableIndex = 0;
    private int selectedIndex = 0;
    /**
     * -1 means no settled day yet, so the next settle reports whatever day it lands on.
     */
    private int lastSettledIndex = -1;
    private String additionCenterMark = "";
    private OnWheelItemSelectedListener listener;

    /**
     * 48 dp per day; converts between pixels of scroll and item indexes.
     */
    private float itemWidth;
    /** Distance scrolled from the first day; day i sits in the middle at i * itemWidth. */
    private float offsetX = 0;
    /**
     * downX measures distance against the slop. lastX is the previous event's x, so each move adds
     * only its own step.
     */
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * Pixels a finger must move before a touch becomes a drag; a release below it is a tap.
     */
    private int touchSlop;

    private Paint textPaint;
    private Paint selectedPaint;

    public WheelRecordView(Context context) {
        super(context);
        init(context);
    }

    public WheelRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        itemWidth = 48 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(20 * density);
        selectedPaint.setColor(0xFF323232);
        // The bundled number font, when the app ships it.
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
            textPaint.setTypeface(typeface);
            selectedPaint.setTypeface(typeface);
        } catch (RuntimeException e) {
            // Reached when the asset cannot be loaded; both paints then keep the default typeface.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the days; every day becomes reachable until the selectable range is set again.
     */
    public void setItems(List<RecordDays> days) {
        // Example: with selectedIndex 10 and five new days, the range becomes 0..4 and the wheel
        // moves to 4. An empty list gives index 0 at offset 0.
        items = days == null ? new ArrayList<RecordDays>() : new ArrayList<>(days);
        minSelectableIndex = 0;
        maxSelectableIndex = Math.max(0, items.size() - 1);
        // Cleared so the next settle reports even if it lands on the same index as before.
        lastSettledIndex = -1;
        moveTo(clampIndex(selectedIndex));
    }

    public List<RecordDays> getItems() {
        return items;
    }

    /** The max is kept at or above the min; a selection past it moves to it. */
    public void setMaxSelectableIndex(int maxIndex) {
        // Each bound is clamped against the other's current value, so order matters when both
        // move. From 0..3, setMinSelectableIndex(5) alone yields min 3, so the max has to be
        // raised first.
        maxSelectableIndex = maxIndex < minSelectableIndex ? minSelectableIndex : maxIndex;
        moveTo(clampIndex(selectedIndex));
    }

    /** The min is kept at or below the max; a selection before it moves to it. */
    public void setMinSelectableIndex(int minIndex) {
        // The mirror of the max rule: from 5..8, setMaxSelectableIndex(2) alone yields max 5, so
        // the min has to be lowered first.
        minSelectableIndex = minIndex > maxSelectableIndex ? maxSelectableIndex : minIndex;
        moveTo(clampIndex(selectedIndex));
    }

    /** Text drawn after the middle day's label. */
    public void setAdditionCenterMark(String mark) {
        additionCenterMark = mark == null ? "" : mark;
        invalidate();
    }

    /**
     * Moves the wheel to the day with this "yyyy-MM-dd" date, kept within the selectable range,
     * without telling the listener. A date not on the wheel changes nothing.
     */
    public void setSelectedDate(String date) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getDate(), date)) {
                moveTo(clampIndex(i));
                // Marked as settled, so a later release on this same day is not reported as a new
                // selection.
                lastSettledIndex = selectedIndex;
                return;
            }
        }
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    private int clampIndex(int index) {
        // The setters keep min <= max, so after both checks the result lies in the range.
        if (index > maxSelectableIndex) {
            index = maxSelectableIndex;
        }
        if (index < minSelectableIndex) {
            index = minSelectableIndex;
        }
        return index;
    }

    private void moveTo(int index) {
        selectedIndex = index;
        offsetX = index * itemWidth;
        invalidate();
    }

    private void settle(int index) {
        moveTo(clampIndex(index));
        // The size check keeps an empty wheel, where index 0 has no day, from reporting.
        if (selectedIndex != lastSettledIndex && selectedIndex < items.size()) {
            lastSettledIndex = selectedIndex;
            if (listener != null) {
                listener.onWheelSelected(this, selectedIndex);
            }
        }
    }

    /** The day of the month of "yyyy-MM-dd", without a leading zero. */
    private String dayLabel(RecordDays day) {
        String date = day.getDate();
        if (date == null) {
            return "";
        }
        // Takes the text after the last '-', or the whole string when there is none, then drops
        // one leading zero: "07" gives "7".
        String d = date.substring(date.lastIndexOf('-') + 1);
        return d.startsWith("0") ? d.substring(1) : d;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 56 dp unless the parent's spec is exact or smaller. The width falls back to the
        // suggested minimum, so it is normally set by the layout.
        int height = resolveSize((int) (56 * density), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        for (int i = 0; i < items.size(); i++) {
            // Example at density 2 on a 400 px wide view: itemWidth is 96, and offsetX 288 (day 3)
            // puts day 3 at x 200 and day 4 at x 296.
            float x = centerX + i * itemWidth - offsetX;
            // Items more than one width past either edge are skipped; those within one width are
            // drawn, so labels slide in partly visible.
            if (x < -itemWidth || x > getWidth() + itemWidth) {
                continue;
            }
            Paint paint = textPaint;
            String label = dayLabel(items.get(i));
            if (i == selectedIndex) {
                paint = selectedPaint;
                label = label + additionCenterMark;
            } else {
                boolean reachable = i >= minSelectableIndex && i <= maxSelectableIndex;
                // All non-middle days share textPaint, so its colour is set for each one before
                // drawing.
                textPaint.setColor(reachable ? 0xFF686868 : 0x2B323232);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on the view's
            // middle rather than sitting them on it.
            canvas.drawText(label, x, getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || !isEnabled()) {
            // Returning false lets the parent take the gesture when there is nothing to scroll or
            // the wheel is disabled.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from intercepting the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onWheelTouched();
                }
                // Returning true is needed to receive the following move and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                // The move that crosses the slop adds only its own step, so the slop distance is
                // never applied as a jump.
                if (dragging) {
                    // Dragging to the left brings the later days into the middle.
                    offsetX += lastX - event.getX();
                    // Kept inside the reachable days, so faded days cannot be dragged into the
                    // middle.
                    offsetX = Math.max(minSelectableIndex * itemWidth, Math.min(offsetX, maxSelectableIndex * itemWidth));
                    // Example: offsetX 288 plus a 60 px drag to the left gives 348. 348/96 = 3.6
                    // rounds to 4, so onWheelScrolled(4) fires once.
                    int index = clampIndex(Math.round(offsetX / itemWidth));
                    if (index != selectedIndex) {
                        selectedIndex = index;
                        if (listener != null) {
                            listener.onWheelScrolled(this, selectedIndex);
                        }
                    }
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap shifts the wheel by its distance from the centre in item widths. Example:
                // on a 400 px view with 96 px items, a tap at x 300 gives round(100/96) = 1, the
                // next day, clamped by settle to the range.
                if (dragging) {
                    // Snaps to the nearest day; settle clamps to the range again and reports only
                    // a day that differs from the last settled one.
                    settle(Math.round(offsetX / itemWidth));
                } else {
                    // A tap moves the tapped day into the middle.
                    settle(selectedIndex + Math.round((event.getX() - getWidth() / 2f) / itemWidth));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still settles, so the wheel never comes to rest between
                // days.
                settle(Math.round(offsetX / itemWidth));
                return true;
        }
        return true;
    }
}
