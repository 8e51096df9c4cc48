/*
 * Adds postId, reply content and reply type Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 回复问诊参数
 */

public class ReplyInquiryParams extends BaseCommonParam {
    public String postId;
    public String replyContent;
    public String replyType;
}
