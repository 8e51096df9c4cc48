/*
 * One reply in an inquiry thread: its content type, text or audio URL with its length, time,
 * doctor identity, a thank type and amount, and the sender's name and picture. Every field is a
 * string, so thankPrice must be parsed before it can be used as a number.
 */
package com.valderel.asthma.beans;

public class InquiryDetailDataList {
    /**
     * 回复内容类型
     */
    public String replyContentType;
    /**
     * 音频URL
     */
    public String audioUrl;
    /**
     * 回复内容
     */
    public String replyContent;
    /**
     * 回复时间
     */
    public String createTime;
    /**
     * 医生姓名
     */
    public String doctorName;
    /**
     * 医生头像
     */
    public String doctorPic;
    /**
     * 音频长度
     */
    public String audioLength;
    /**
     * 感谢类型
     */
    public String thankType;
    /**
     * 感谢金额
     */
    public String thankPrice;
    public String senderName;
    public String senderPic;
}
