/*
 * Per-day entry adding the diary date string to the fields CommonData declares.
 */
package com.valderel.asthma.beans;

public class SymptomReportListData extends CommonData {
    public String diaryDate;

    // 关于每项数值如果等于“-1”表示没有记录
}
