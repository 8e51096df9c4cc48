/*
 * Adds a yearMonth String to the inherited common request fields.
 */
package com.valderel.asthma.params;

public class SldRecordListParams extends BaseCommonParam {
    public String yearMonth;
}
