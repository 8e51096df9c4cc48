/*
 * An immutable message carrying the chosen month both as a date string and as separate year and
 * month numbers, all set at construction.
 */
package com.valderel.asthma.ottomodel;

/**
 * 报告切换月份
 */
public class ReportSwitchDateOtto {

    private String date;
    private int year;
    private int month;

    public ReportSwitchDateOtto(String date, int year, int month) {
        this.date = date;
        this.year = year;
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
