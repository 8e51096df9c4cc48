package com.valderel.asthma.beans;

public class NotPayOrderCountData {
    public String errorCode;//	string	0成功 1失败  10040未登录 10030未绑定或被剔除绑定关系
    public String selfNotPayOrderNumber; //	string	指定购买订单待支付数

    /**
     * Both counts arrive as text; parse each separately before adding them.
     */
    public String notPayOrderNumber111; //	string	拼团待支付数
}
