/*
 * Adds consultId and cancel Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 点赞参数
 */

public class ZanParams extends BaseCommonParam {
    public String consultId;
    public String cancel;
}
