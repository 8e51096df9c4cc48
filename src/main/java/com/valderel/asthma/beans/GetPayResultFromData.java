/*
 * Serializable holder of an error code with separate payment and order status strings; it does not
 * extend CommonData.
 */
package com.valderel.asthma.beans;

import java.io.Serializable;

public class GetPayResultFromData implements Serializable {

    /**
     * 错误编码
     */
    public String errorCode;

    /**
     * 支付状态
     */
    public String payStatus;
    /**
     * 订单状态
     */
    public String orderStatus;
}
