/*
 * Adds terminal and size Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 图片获取参数
 */

public class QueryPictureParams extends BaseCommonParam {
    public String terminal;
    public String size;
}
