/*
 * Adds a payId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取支付结果参数
 */

public class GetPayResultParams extends BaseCommonParam {
    public String payId;
}
