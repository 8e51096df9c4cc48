package com.valderel.asthma.fromdata;

public class OrderDetailFromData {

    public String errorCode;

    public String receiveName;//收货人

    public String receivePhone ;//联系方式

    public String receiveAddr;//收货地址

    public String express;//物流公司

    public String expressNo;//物流单号

    public String orderRemark;//订单留言

    public String title;//产品名称

    /**
     * The total is kept as a String; parse it before any sum or comparison of amounts.
     */
    public String amount;//总金额

    public String createdAt;//创建时间
}
