/*
 * A mutable holder of one calendar day as year, month, date and day strings plus an int status;
 * day and status have setters but no getters, and status is 0 until set.
 */
package com.valderel.asthma.params;

/**
 * 日历中的一天
 */
public class RecordDays {
    private String year;
    private String month;
    private String date;
    private String day;
    private int status;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
