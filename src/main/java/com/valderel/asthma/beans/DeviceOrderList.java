/*
 * One device order with seven string fields. Amount and unit price are both strings, so any order
 * total has to be computed after parsing them.
 */
package com.valderel.asthma.beans;

public class DeviceOrderList {
    /**
     * 编号
     */
    public String mdNumber;
    /**
     * 名称
     */
    public String mdTitle;
    /**
     * 产品图片
     */
    public String prdImg;
    /**
     * 数量
     */
    public String mdAmount;
    /**
     * 订单ID
     */
    public String id;
    /**
     * 产品单价
     */
    public String prdPrice;
    /**
     * 订单状态
     */
    public String mdStatus;
}
