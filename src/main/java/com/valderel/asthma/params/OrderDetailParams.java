/*
 * Adds an orderId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取订单详情参数
 */

public class OrderDetailParams extends BaseCommonParam {
    public String orderId;
}
