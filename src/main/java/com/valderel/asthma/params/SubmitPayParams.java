/*
 * Adds orderId and payment channel Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 提交支付参数
 */

public class SubmitPayParams extends BaseCommonParam {
    public String orderId;
    public String channel;
}
