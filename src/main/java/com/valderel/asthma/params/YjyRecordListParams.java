/*
 * Adds a yearMonth String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 一料一案列表参数
 */

public class YjyRecordListParams extends BaseCommonParam {
    public String yearMonth;
}
