/*
 * Adds couponMoney as a string, so any sum needs parsing first.
 */
package com.valderel.asthma.fromdata;

public class DiscountCodeData extends CommonData {
    public String couponMoney;
}
