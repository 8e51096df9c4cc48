/*
 * Adds userId, orderId and a refund reason code to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 退款参数
 */

public class RefundParams extends BaseCommonParam {
    public String userId;
    public String orderId;
    public String refundReason;//枚举 1：退款原因1
}
