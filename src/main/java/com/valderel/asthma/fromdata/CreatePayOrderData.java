/*
 * Adds a payId string and an untyped chargeItem Object to CommonData.
 */
package com.valderel.asthma.fromdata;

public class CreatePayOrderData extends CommonData {
    public String payId;
    public Object chargeItem;
}
