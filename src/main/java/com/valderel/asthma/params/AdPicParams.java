/*
 * Adds screen height and screen width, both kept as Strings, to the inherited common request
 * fields.
 */
package com.valderel.asthma.params;

/**
 * 广告获取参数
 */

public class AdPicParams extends BaseCommonParam {
    public String screenHeight;
    public String screenWidth;
}
