/*
 * Payment order holder extending CommonData; chargeItem is typed Object, so its shape is left
 * open.
 */
package com.valderel.asthma.beans;

public class CreatePayOrderData extends CommonData {
    /**
     * 支付id
     */
    public String payId;
    /**
     * 支付数据
     */
    public Object chargeItem;
}
