/*
 * Adds productId and productNo Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 预览和订单详情传递数据
 */

public class ProductDetailParam extends BaseCommonParam {
    public String productId;
    public String productNo;
}
