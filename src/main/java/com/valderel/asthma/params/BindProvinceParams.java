/*
 * Adds an orderBy String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 绑定省份参数
 */

public class BindProvinceParams extends BaseCommonParam {
    public String orderBy;
}
