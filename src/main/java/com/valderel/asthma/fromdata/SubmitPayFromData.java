package com.valderel.asthma.fromdata;

public class SubmitPayFromData {

    public String errorMsg;//-9 图文回复不支持多媒体支付-8 支付方式不支持-7 不存在私信-6 私信已存在或已被支付-5 不是私信图文消息-4 图文回复非付费消息-3 提交支付信息中的医生信息有误！-2 金额参数非法,单价金额不正确！-1 券信息有误0–错误，原因参考errorMsg1-成功

    public String payId;

    public String errorCode;

    /**
     * Declared as Object, so its type is unknown here; cast it only after checking.
     */
    public Object chargeItem;
}
