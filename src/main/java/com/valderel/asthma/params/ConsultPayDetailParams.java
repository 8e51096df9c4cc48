package com.valderel.asthma.params;

/**
 * 查看咨询详情(支付型) 参数
 */

public class ConsultPayDetailParams extends BaseCommonParam {
    /**
     * The id is an int64 per its note, but is held as a String.
     */
    public String payPostMsgId;//2,(int64) 留言Id
}
