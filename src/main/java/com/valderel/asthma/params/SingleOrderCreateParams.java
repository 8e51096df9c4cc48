/*
 * Holds a direct-purchase order request: product id, order number, coupon, buyer name, title,
 * description, receiver details, remark and express info, all as public Strings that this class
 * never checks.
 */
package com.valderel.asthma.params;

/**
 * 直接购买参数
 */

public class SingleOrderCreateParams extends BaseCommonParam {
    public String userId;
    public String prdId;
    public String orderNumber;
    public String couponCode;//优惠券
    public String userName;
    public String title;
    public String describe;
    public String express;
    public String receiveName;
    public String receivePhone;
    public String receiveAddr;
    public String orderRemark;
    public String expressNo;
}
