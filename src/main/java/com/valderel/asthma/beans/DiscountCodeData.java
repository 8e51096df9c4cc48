/*
 * Adds a couponMoney string to CommonData's error code and message.
 */
package com.valderel.asthma.beans;

public class DiscountCodeData extends CommonData {
    /**
     * 优惠金额
     */
    public String couponMoney;
}
