/*
 * Holds a reply message id and a payment channel; the two-argument constructor is the only one, so
 * callers must pass both values, and no null check is made.
 */
package com.valderel.asthma.params;

/**
 * 付费提问订单 参数
 */

public class PayConsultPriceParams extends BaseCommonParam {
    public String payPostReplyMsgId;//- 非必填项：追问类型（咨询Id，与追加Id必填一个）
    public String channel;//:支付渠道，wx=微信支付， apply=支付宝支付

    public PayConsultPriceParams(String payPostReplyMsgId, String channel) {
        this.payPostReplyMsgId = payPostReplyMsgId;
        this.channel = channel;
    }
}
