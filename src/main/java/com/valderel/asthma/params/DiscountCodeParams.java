/*
 * Adds coupon code and product id Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 会员兑换参数
 */

public class DiscountCodeParams extends BaseCommonParam {
    public String couponCode;
    public String productId;
}
