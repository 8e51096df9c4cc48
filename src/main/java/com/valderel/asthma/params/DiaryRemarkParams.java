/*
 * Adds a yearMonth String to the inherited common request fields for diary remarks.
 */
package com.valderel.asthma.params;

/**
 * 获取哮喘日记备注参数
 */

public class DiaryRemarkParams extends BaseCommonParam {
    public String yearMonth;//yyyy-mm
}
