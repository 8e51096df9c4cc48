/*
 * Adds a yearMonth String to the inherited common request fields for the symptom report.
 */
package com.valderel.asthma.params;

/**
 * 症状统计参数
 */

public class SymptomReportParms extends BaseCommonParam {
    public String yearMonth;
}
