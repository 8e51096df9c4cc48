/*
 * Adds an orderId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 取消订单参数
 */

public class OrderCartCancelParams extends BaseCommonParam {
    public String orderId;
}
