package com.valderel.asthma.beans;

public class NewReplyList1 {
    /**
     * What postId identifies depends on the message kind; check contentType or isPayPostMsg first
     * to know which id it is.
     */
    public String postId; //		常规消息：历史消息id
    // 加价消息：提问记录id
    // 随访组建群消息：群聊记录id
    public String contentType; //	AUDIO-语音消息，
    // TXT文字消息，
    // RECEIPT 随访提醒,
    // MEDICINE_SHEET用药清单,
    // PRFILE_SHEET资料模板,
    // OPERATION_SHEET手术建议,
    // REF_SERVICE转诊指导,
    // PAY_POST加价问医,
    // GROUP_CHAT 随访群组消息
    // RUSH_TO_DIAGNOSIS抢单问医
    public String senderName; //	String	发送者昵称

    public String senderPic; //	String	发送者头像

    public String simpleContent; //	String	简要内容

    public String createTime; //	String	发送时间格式：
    // yyyy-MM-dd HH:mm:ss

    public String audioUrl; //	String	语音地址

    /**
     * Seconds held as text, for example "12" means twelve seconds.
     */
    public String audioLength; //	int	语音时长（秒）

    public String isPayPostMsg; //	String	是否是加价消息“true”表示是

    public String payReply; //	String	有getIsReplyMsg字段为true时才有这个字段，"有医生回复”、“问题已被其他医生接收”、“问题已关闭”、“未有付费”，医生回复为已关闭

    public String doctorTitle; //	String	医生职称
}
