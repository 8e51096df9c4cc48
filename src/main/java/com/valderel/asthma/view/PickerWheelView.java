/*
 * Wraps the platform NumberPicker so that it shows and reports text instead of numbers. The
 * wheel's values are indexes into a private copy of the list, and getSelectedText reads that same
 * copy. The constructor installs both platform listeners. The value listener and the scroll
 * listener share scrollState, which tells a change during a fling apart from a settled one.
 * setData must run before any text is read, and refreshData calls it and then restores the old
 * index.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a wheel of text items. While it turns the listener hears onSelecting for each item
 * passed; when it comes to rest, onSelected for the item it stopped on.
 */
public class PickerWheelView extends NumberPicker {

    public interface OnWheelSelectListener {
        void onSelected(int index, String text);

        void onSelecting(int index, String text);
    }

    /**
     * Copied from the caller in setData, so later edits to the caller's list do not change what
     * the wheel reports.
     */
    private List<String> data = new ArrayList<>();
    private OnWheelSelectListener listener;
    /**
     * Last scroll state the platform reported. It starts idle, so a value change made before any
     * scroll counts as settled.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public PickerWheelView(Context context) {
        this(context, null);
    }

    public PickerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocking descendants keeps the picker's inner text field from taking focus.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener == null) {
                    return;
                }
                listener.onSelecting(newVal, getSelectedText());
                // A change while idle (no fling or drag under way) is already final, so it is
                // reported as selected at once. During a scroll only onSelecting fires, and the
                // scroll listener reports the final item.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    listener.onSelected(newVal, getSelectedText());
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int state) {
                // Only a move from a non-idle state into idle counts, so repeated idle reports
                // never fire onSelected twice.
                boolean stopped = scrollState != SCROLL_STATE_IDLE && state == SCROLL_STATE_IDLE;
                scrollState = state;
                if (stopped && listener != null) {
                    listener.onSelected(getValue(), getSelectedText());
                }
            }
        });
    }

    /**
     * Fills the wheel with the items and turns it to the first one.
     */
    public void setData(List<String> items) {
        data = new ArrayList<>(items);
        // Cleared before the range changes, so the previous array is never paired with the new
        // range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        // An empty list still gets one blank row, because the range 0..0 needs one displayed
        // value.
        setDisplayedValues(data.isEmpty() ? new String[]{""} : data.toArray(new String[0]));
        setValue(0);
        setWrapSelectorWheel(false);
    }

    /**
     * Replaces the items, keeping the position when it is still inside them.
     */
    public void refreshData(List<String> items) {
        int selected = getValue();
        setData(items);
        // Example: on index 5, a new list of three items makes setData turn to 0, then setDefault
        // clamps 5 to 2.
        setDefault(selected);
    }

    /**
     * Turns the wheel to the index, held inside the items.
     */
    public void setDefault(int index) {
        setValue(Math.max(0, Math.min(index, getMaxValue())));
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    public int getSelected() {
        return getValue();
    }

    /**
     * The item the wheel is on; empty when there are no items.
     */
    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(getValue());
    }

    public void setOnSelectListener(OnWheelSelectListener listener) {
        this.listener = listener;
    }
}
