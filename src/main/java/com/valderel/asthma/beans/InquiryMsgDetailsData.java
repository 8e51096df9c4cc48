/*
 * Inquiry thread holder with its own error fields. The top-level strings cover one message's
 * sender, text, images, audio, ACT, lesson, wiki and video data, and they mirror many
 * ConsultRoomList fields without sharing a type with it. Counts such as totalCount and audioLength
 * are strings and need parsing.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class InquiryMsgDetailsData {
    public String errorCode;
    public String errorMsg;
    /**
     * 总条数
     */
    public String totalCount;
    /**
     * 发送内容的类别
     */
    public String contentType;
    public String senderName;
    /**
     * id
     */
    public String id;
    /**
     * 提问的备注名称
     */
    public String remarkName;
    /**
     * 提问图片地址
     */
    public String imgUrls;
    /**
     * 音频url
     */
    public String audioUrl;
    /**
     * 内容
     */
    public String content;
    /**
     * 音频长度
     */
    public String audioLength;
    public String createTime;
    public String thankTargetId;
    public String senderPic;
    public String actScore;
    public String actType;
    public String stepValue;
    public String isComplete;
    public String lessionUrl;
    public String lessionVideoTitle;
    public String lessionVideoDesc;
    public String wikiPreImg;
    public String wikiSimpleDesc;
    /**
     * 百科题目
     */
    public String wikiTitle;
    public String wikiUrl;
    public String videoPic;
    public String videoUrl;
    public String lessionPreImg;
    /**
     * 感谢列表
     */
    public List<ThankListData> thankList;
    /**
     * 提示按钮
     */
    public String tipButton;
    /**
     * Reply items, kept apart from the top-level message fields and from thankList.
     */
    public List<InquiryDetailDataList> dataList;
}
