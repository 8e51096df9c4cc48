// Stand-in for the unserved private library com.healthcareinc.mywidgetlib (working replacement):
// a date picker with wheels for year, month and day in a Dialog; OK hands the chosen date to the
// listener.
package com.healthcareinc.mywidgetlib.widget;

import android.content.Context;

import java.util.Date;

public class DateWheelPicker extends YearMonthDayPicker {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public enum Mode {
        YEAR_MONTH_DAY
    }

    public interface OnDateSelectListener {
        void onDateSelect(Date date);
    }

    private OnDateSelectListener listener;

    public DateWheelPicker(Context context, Type type) {
        super(context);
    }

    public DateWheelPicker(Context context, Mode mode) {
        super(context);
    }

    public void setYearRange(int startYear, int endYear) {
        applyYearRange(startYear, endYear);
    }

    public void setDate(Date date) {
        applyDate(date);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void onDatePicked(Date date) {
        if (listener != null) {
            listener.onDateSelect(date);
        }
    }
}
