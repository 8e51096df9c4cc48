/*
 * Builds on the library's BasePickerView. The constructor adds one NumberPicker wheel, setOptions
 * fills it with text, and onConfirm maps the wheel's value back into the same list. The list is
 * held by reference, not copied.
 */
package com.valderel.asthma.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.healthcareinc.mywidgetlib.view.BasePickerView;

import java.util.ArrayList;

/**
 * 性别选择器: one wheel of the options given (e.g. "女", "男"); OK hands the chosen text to the
 * listener.
 */
public class GenderPicker extends BasePickerView {

    public interface GenderSelectListener {
        void onGenderSelect(String gender);
    }

    private final NumberPicker wheel;
    private ArrayList<String> options = new ArrayList<>();
    private GenderSelectListener listener;

    public GenderPicker(Context context) {
        super(context);
        wheel = addWheel();
    }

    /**
     * Fills the wheel with the options and turns it to index (an index outside them goes to the
     * first option).
     */
    public void setOptions(int index, ArrayList<String> options) {
        this.options = options;
        // An empty list leaves the wheel as it was but still replaces the stored list, so
        // confirming then reports nothing.
        if (options.isEmpty()) {
            return;
        }
        // Cleared before the range changes, so the previous array is never paired with the new
        // range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(options.size() - 1);
        wheel.setDisplayedValues(options.toArray(new String[0]));
        // Example: index 5 with two options turns to 0, and so does -1.
        wheel.setValue(index >= 0 && index < options.size() ? index : 0);
        applyWheelStyle();
    }

    /** Colours (resource ids) of the background, the selected item, the other items, cancel and OK. */
    public void setColors(int backgroundColor, int centerTextColor, int outTextColor, int cancelColor, int okColor) {
        setWheelColors(centerTextColor, outTextColor, backgroundColor);
        setButtonColors(cancelColor, okColor);
    }

    public void setOnGenderSelectListener(GenderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener != null && !options.isEmpty()) {
            // The wheel value doubles as the list index, which holds because setOptions set the
            // range to 0..size-1.
            listener.onGenderSelect(options.get(wheel.getValue()));
        }
    }
}
