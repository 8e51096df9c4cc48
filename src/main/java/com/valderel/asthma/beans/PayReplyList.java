package com.valderel.asthma.beans;

public class PayReplyList {
    public String payPostReplyMsgId; //	String	加价消息id

    public String senderName; //	String	发送者昵称

    public String senderPic; //	String	发送者头像

    public String content; //	String	消息内容
    /**
     * payReply is the question fee in yuan, as text; needPayMoney holds the outstanding amount
     * separately.
     */
    public String payReply; //	String	提问费用 单位/元
    public String needPayMoney; //	String	还需要付费金额
    public String createTime; //	String	创建时间
    public String havePay; //	String	是否付费(我的提问)

    public String payTime; //	String	付费时间(我的提问)
    public String senderType; //	String	消息方  DOCTOR医生，PATIENT 患者
}
