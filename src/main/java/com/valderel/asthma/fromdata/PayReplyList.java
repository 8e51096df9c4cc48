/*
 * One paid-reply message with sender details, content, times, price and payment flags. Each value
 * is stored as text, so flags such as havePay and payReply are strings, not booleans.
 */
package com.valderel.asthma.fromdata;

public class PayReplyList {

    public String havePay;//true

    public String content;

    public String createTime;

    public String needPayMoney;//1

    public String payReply;//true

    public String payTime;

    public String senderName;

    public String senderPic;

    public String senderType;//usr

    public String payPostReplyMsgId;
}
