package com.valderel.asthma.fromdata;

public class NotPayOrderCountData {

    /**
     * String code: check success with equals("0"), not by identity.
     */
    public String errorCode;//0为成功 1 用户未登录 2 其他异常

    public String notPayOrderNumber111;//待付款订单数量111111

    public String selfNotPayOrderNumber;//代开发空号 自营
}
