package com.valderel.asthma.fromdata;

public class ProductDetailData {

    public String name;//名称

    public String describe;//商品描述

    public String status;//商品状态 启用 禁用

    /**
     * Price and priceOrigin are both Strings; parse both before comparing them.
     */
    public String price;//现价

    public String id;// 商品编号

    public String stock;//当前库存

    public String priceOrigin;// 原价

    public String avatarImg;

    public String detailUrl;

    public String errorCode;

}
