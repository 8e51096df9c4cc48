/*
 * Payment submission response holding an error code, a message, a payment ID and an untyped charge
 * payload.
 */
package com.valderel.asthma.beans;

public class SubmitPayFromData {
    public String errorCode;//	String	0成功,1失败
    public String errorMsg;
    public String payId;
    public Object chargeItem; //	Object	ping++支付请求详情
}
