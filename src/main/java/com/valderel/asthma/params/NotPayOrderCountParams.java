/*
 * Adds a userId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取未支付订单数量
 */

public class NotPayOrderCountParams extends BaseCommonParam {
    public String userId;
}
