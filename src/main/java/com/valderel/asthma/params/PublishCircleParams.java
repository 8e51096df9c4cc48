/*
 * Adds content, picture URLs and submit type Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 发布圈子参数
 */

public class PublishCircleParams extends BaseCommonParam {
    public String content;
    public String picUrls;
    public String submitType;
}
