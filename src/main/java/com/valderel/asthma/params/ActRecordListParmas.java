/*
 * Adds public String yearMonth and userId to the request fields inherited from BaseCommonParam.
 */
package com.valderel.asthma.params;

/**
 * 记录日历数据列表
 */

public class ActRecordListParmas extends BaseCommonParam {

    public String yearMonth;

    public String userId;
}
