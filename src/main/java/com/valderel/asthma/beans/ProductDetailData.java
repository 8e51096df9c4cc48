package com.valderel.asthma.beans;

public class ProductDetailData {
    public String errorCode; //	String	0成功 1失败
    public String name; //	String	商品名称
    public String price; //	String	价格

    public String priceOrigin; //	String	原价

    /**
     * stock is text despite the int note; parse before comparing with a quantity.
     */
    public String stock; //	int	库存
    public String avatarImg; //	String	头像图片地址

    public String status; //	String	商品状态
    public String describe; //	String	描述
    public String detailUrl; //	String	商品详情链接地址
    public String id;
}
