package com.valderel.asthma.fromdata;

public class NewReplyList1 {

    /**
     * Values include -1, so parse it as a signed number or compare the exact strings.
     */
    public String contentType;//消息内容, 对应的是NotificationType字典 -1-表示仅提醒查看消息 , 0-仅含文本 , 1-文本+语音

    public String createTime;//创建时间（yyyy-MM-dd HH:mm）

    public String doctorTitle;

    public String payReply;//是否包含付费回复

    public String postId;//求助贴ID

    public String senderName;//医生姓名

    public String senderPic;//头像

    public String simpleContent;//消息简介

    public String audioUrl;

    public String audioLength;

    // 定向问医生
    public String isPayPostMsg;//0：免费回复  1：付费晚安
}
