/*
 * Returns the number of days in a month of a given year, applying the Gregorian leap-year rule for
 * February.
 */
package com.valderel.asthma.util;

import java.util.Arrays;
import java.util.List;

public class DateUtils {
    /**
     * 获得某年某月有多少天
     */
    public static int getDaysInMonth(int year, int month) {

        String[] monthWith31Days = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] monthWith30Days = new String[]{"4", "6", "9", "11"};
        List<String> monthList31 = Arrays.asList(monthWith31Days);
        List<String> monthList30 = Arrays.asList(monthWith30Days);
        // Months are matched as strings against the lists, so any value outside 1 to 12, such as 0
        // or 13, falls through to the February branch.
        if (monthList31.contains(String.valueOf(month))) {
            return 31;
        } else if (monthList30.contains(String.valueOf(month))) {
            return 30;
        } else {
            // A year is a leap year if it divides by 4 but not by 100, or if it divides by 400:
            // 2000 gives 29, 1900 gives 28.
            boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
            if (isLeapYear) {
                //是闰年 2 月有 29 天

                return 29;
            } else {
                //不是闰年 2 月有 28 天
                return 28;
            }
        }
    }
}
