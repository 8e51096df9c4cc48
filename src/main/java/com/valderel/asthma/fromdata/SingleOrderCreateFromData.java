/*
 * Holds an order number and its amount, together with an error code and message.
 */
package com.valderel.asthma.fromdata;

public class SingleOrderCreateFromData {

    public String orderId;//订单号

    public String amount;//金额

    public String errorMsg;

    public String errorCode;//0–19401
}
