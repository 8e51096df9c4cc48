/*
 * Adds a postType String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 圈子消息参数
 */

public class CircleMessageParams extends BaseCommonParam {
    public String postType;
}
