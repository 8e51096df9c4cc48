/*
 * Adds userId, plus optional product name and source filters, to the common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取用药提醒参数
 */

public class GetDrugParams extends BaseCommonParam {
    public String userId;
    public String productName;//：药品名称（非必填）
    public String source;//：1获取处方药，0获取OTC药品（非必填）
}
