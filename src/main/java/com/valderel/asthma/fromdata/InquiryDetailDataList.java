/*
 * Element of InquiryMsgDetailsData.dataList: time, doctor and sender details, thankPrice and
 * thankType, and replyContent with replyContentType; audioLength and audioUrl cover audio.
 */
package com.valderel.asthma.fromdata;

public class InquiryDetailDataList {
    public String createTime;
    public String doctorName;
    public String doctorPic;
    public String thankPrice;
    public String thankType;
    public String senderPic;
    public String senderName;
    public String replyContent;
    public String replyContentType;

    public String audioLength;
    public String audioUrl;
}
