/*
 * Adds a feedback content String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 意见反馈参数
 */

public class FeedbackParams extends BaseCommonParam {
    public String content;
}
