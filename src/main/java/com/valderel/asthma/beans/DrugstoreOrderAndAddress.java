package com.valderel.asthma.beans;

/**
 * 我的订单和我的地址的链接
 */
public class DrugstoreOrderAndAddress {
    /**
     * 错误代码
     */
    public String errorCode;
    /**
     * 我的订单的链接
     */
    public String orderMngUrl;
    /**
     * 我的地址的链接
     */
    public String addressMngUrl;
}
