/*
 * Adds a yearMonth String to the inherited common request fields for the control report request.
 */
package com.valderel.asthma.params;

/**
 * 获取哮喘控制情况报告参数
 */

public class AsthmaReportTotalParams extends BaseCommonParam {
    public String yearMonth;
}
