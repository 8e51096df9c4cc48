/*
 * One message with its replies: error fields, the message's own sender and content, the
 * InquiryDetailDataList replies and ThankListData thanks, then separate groups for audio, images,
 * act results, lessons, wiki and video.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class InquiryMsgDetailsData {
    public String errorCode;
    public String errorMsg;
    public List<InquiryDetailDataList> dataList;
    public List<ThankListData> thankList;
    public String remarkName;
    public String content;
    public String senderName;
    public String senderPic;
    public String createTime;

    public String audioLength;
    public String audioUrl;

    public String imgUrls;

    /**
     * totalCount is a string kept beside dataList; nothing here keeps it equal to the list's size.
     */
    public String totalCount;
    public String tipButton;
    public String id;
    public String contentType;

    public String actType;
    public String actScore;
    public String stepValue;
    public String isComplete;

    public String lessionUrl;
    public String lessionVideoTitle;
    public String lessionVideoDesc;
    public String lessionPreImg;
    public String wikiTitle;
    public String wikiSimpleDesc;
    public String wikiPreImg;
    public String wikiUrl;
    public String thankTargetId;

    public String videoUrl;
    public String videoPic;
}
