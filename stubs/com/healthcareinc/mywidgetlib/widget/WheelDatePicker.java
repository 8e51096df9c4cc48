// Stand-in for the unserved private library com.healthcareinc.mywidgetlib (working replacement):
// a date picker with wheels for year, month and day in a Dialog; OK hands the chosen date to the
// listener.
package com.healthcareinc.mywidgetlib.widget;

import android.content.Context;

import java.util.Date;

public class WheelDatePicker extends YearMonthDayPicker {

    public enum PickerMode {
        YEAR_MONTH_DAY
    }

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    private DateSelectListener listener;

    public WheelDatePicker(Context context, PickerMode mode) {
        super(context);
    }

    public void setRange(int startYear, int endYear) {
        applyYearRange(startYear, endYear);
    }

    public void setDate(Date date) {
        applyDate(date);
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void onDatePicked(Date date) {
        if (listener != null) {
            listener.onDateSelected(date);
        }
    }
}
