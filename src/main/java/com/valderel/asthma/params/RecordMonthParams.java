/*
 * Plain calendar-month holder that does not extend BaseCommonParam; the int fields status, year
 * and month stay 0 until they are set.
 */
package com.valderel.asthma.params;

/**
 * 日历月参数
 */

public class RecordMonthParams {
    public String date;
    public int status;
    public int year;
    public int month;
}
