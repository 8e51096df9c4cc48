/*
 * Holds the thank-order request fields, including channel and price, as Strings on top of the
 * common fields.
 */
package com.valderel.asthma.params;

/**
 * 创建感谢红包订单参数
 */

public class CreateThankOrderPamas extends BaseCommonParam {
    public String postId;
    public String targetUserId;
    public String channel;
    public String thankPrice;
    public String thankDesc;
    public String id;
}
