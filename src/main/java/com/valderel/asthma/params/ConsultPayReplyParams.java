/*
 * Holds a message id and content; declaring the two-argument constructor removes the implicit
 * no-argument one, so callers must pass both values, and nulls are stored unchecked.
 */
package com.valderel.asthma.params;

/**
 * 根据留言Id、回复内容，获取支付二维码 参数
 */

public class ConsultPayReplyParams extends BaseCommonParam {
    public String payPostMsgId;//- 非必填项：支付留言Id
    public String content;//,（string）非必填项：咨询内容
    public ConsultPayReplyParams(String payPostMsgId,String content){
        this.payPostMsgId = payPostMsgId;
        this.content = content;
    }
}
