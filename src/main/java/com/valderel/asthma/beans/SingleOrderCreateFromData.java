package com.valderel.asthma.beans;

public class SingleOrderCreateFromData {
    public String errorCode; //	String	0成功 1失败
    /**
     * orderId and amount are text; amount should be parsed as a decimal.
     */
    public String orderId; //	String	订单ID
    public String errorMsg;
    public String amount; //	String	支付金额
}
