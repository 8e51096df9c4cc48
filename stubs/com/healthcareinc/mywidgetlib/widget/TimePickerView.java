// Stand-in for the unserved private library com.healthcareinc.mywidgetlib (working replacement):
// a date picker with wheels for year, month and day in a Dialog: the year within a range, the day
// within the month; OK hands the chosen date (at 00:00) to the listener.
package com.healthcareinc.mywidgetlib.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.healthcareinc.mywidgetlib.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnDateSelectListener {
        void onDateSelected(Date date);
    }

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private OnDateSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        yearWheel = addWheel();
        addLabel("年");
        monthWheel = addWheel();
        addLabel("月");
        dayWheel = addWheel();
        addLabel("日");

        Calendar today = Calendar.getInstance();
        yearWheel.setMinValue(1900);
        yearWheel.setMaxValue(Math.max(1900, today.get(Calendar.YEAR)));
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        dayWheel.setMinValue(1);
        NumberPicker.OnValueChangeListener dayRangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearWheel.setOnValueChangedListener(dayRangeUpdater);
        monthWheel.setOnValueChangedListener(dayRangeUpdater);
        setWheels(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /** Limits the year wheel to startYear..endYear; the selected year is kept inside it. */
    public void setRange(int startYear, int endYear) {
        int year = yearWheel.getValue();
        yearWheel.setMinValue(startYear);
        yearWheel.setMaxValue(Math.max(startYear, endYear));
        setWheels(year, monthWheel.getValue(), dayWheel.getValue());
    }

    /** Turns the wheels to {@code date} (a year outside the range goes to the nearest end). */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setWheels(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        updateDayRange();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
        if (listener != null) {
            listener.onDateSelected(calendar.getTime());
        }
    }

    private void setWheels(int year, int month, int day) {
        yearWheel.setValue(Math.min(Math.max(year, yearWheel.getMinValue()), yearWheel.getMaxValue()));
        monthWheel.setValue(month);
        updateDayRange();
        dayWheel.setValue(Math.min(day, dayWheel.getMaxValue()));
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        applyWheelStyle();
    }
}
