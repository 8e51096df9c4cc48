/*
 * Extends CommonData with a single diary date string.
 */
package com.valderel.asthma.fromdata;

public class SymptomReportListData extends CommonData {

    public String diaryDate;

}
