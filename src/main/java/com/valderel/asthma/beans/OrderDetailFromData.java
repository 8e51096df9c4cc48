package com.valderel.asthma.beans;

public class OrderDetailFromData {
    public String errorCode; //	String	0成功,1失败,10040未登录，错误码0,1,10040,10030均有错误提示。
    public String createdAt; //	String	下单时间

    /**
     * amount is kept as text; parse it as a decimal, since binary floats cannot hold most cent
     * values exactly.
     */
    public String amount; //	String	订单金额

    public String receivePhone; //	String	收货手机号

    public String receiveName; //	String	收货人
    public String receiveAddr; //	String	收货地址

    public String express; //	String	配送方式

    public String expressNo; //	String	运单号

    public String orderRemark; //	String	订单备注
    public String title;
}
