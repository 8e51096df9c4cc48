/*
 * Adds content, image URLs and chat type Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 发表新的咨询参数
 */

public class ConsultPubParams extends BaseCommonParam {
    public String content;
    public String imgUrls;
    public String chatType;
}
