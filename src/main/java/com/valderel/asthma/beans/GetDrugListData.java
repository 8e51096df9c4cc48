/*
 * One product entry with seven strings, including a redirect path and an image address. prdPrice
 * stays text, so any price arithmetic must parse it first.
 */
package com.valderel.asthma.beans;

/**
 * 列表model
 */
public class GetDrugListData {
    public String id;
    /**
     * 跳转路径
     */
    public String redirectUrl;
    /**
     * 图片地址
     */
    public String imgUrl;
    /**
     * 产品名称
     */
    public String prdName;
    /**
     * 产品副标题
     */
    public String prdSubname;
    /**
     * 产品价格
     */
    public String prdPrice;
    /**
     * 产品渠道
     */
    public String prdChannel;
}
