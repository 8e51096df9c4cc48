/*
 * One message as a flat record: sender fields, contentType and notifyType, then groups for audio,
 * pictures, wiki, lesson video, act results and video, all strings.
 */
package com.valderel.asthma.fromdata;

public class ConsultRoomList {
    public String contentType;
    public String senderName;
    public String senderPic;
    public String senderType;
    public String id;
    public String content;
    public String createTime;
    public String totalCount;
    public String notifyType;

    /**
     * Nothing here ties a group to contentType; each unused group stays null unless it is set.
     */
    public String audioLength;
    public String audioUrl;
    public String isPayPostMsg;
    public String newReplyPersonName;
    public String doctorTitle;
    public String picUrls;
    public String wikiTitle;
    public String wikiSimpleDesc;
    public String wikiPreImg;
    public String wikiUrl;
    public String lessionUrl;
    public String lessionVideoTitle;
    public String lessionVideoDesc;
    public String lessionPreImg;
    public String actType, actScore, stepValue;
    public String isComplete;

    public String videoUrl;
    public String videoPic;

}
