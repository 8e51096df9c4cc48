/*
 * One entry of a consult message list, made of a flat set of string fields. It covers several
 * content kinds at once, among them text, audio, video, ACT score, micro-lesson and wiki data.
 * Nothing here ties contentType, senderType or notifyType to which of those fields accompany them,
 * so readers decide from those strings which fields to use.
 */
package com.valderel.asthma.beans;

public class ConsultRoomList {
    public String id;
    /**
     * 最近一次的内容
     */
    public String content;
    /**
     * 发送内容的类别
     */
    public String contentType;
    /**
     * 音频信息的长度
     */
    public String audioLength;
    /**
     * 发送者全名
     */
    public String senderName;
    /**
     * 发送者头像
     */
    public String senderPic;
    /**
     * 医生职称
     */
    public String doctorTitle;
    /**
     * 音频URL
     */
    public String audioUrl;
    /**
     * 视频图片
     */
    public String videoPic;
    /**
     * 视频链接
     */
    public String videoUrl;
    /**
     * 通知类型
     */
    public String notifyType;
    /**
     * 最近一次操作的时间
     */
    public String createTime;
    /**
     * 发送者类别
     */
    public String senderType;
    /**
     * 总共有多少条数据
     */
    public String totalCount;
    /**
     * 新回复人名字
     */
    public String newReplyPersonName;
    /**
     * ACT评分
     */
    public String actScore;
    /**
     * 步骤值
     */
    public String stepValue;
    /**
     * ACT类型
     */
    public String actType;
    /**
     * 是否付费
     */
    public String isPayPostMsg;
    /**
     * A string flag like isPayPostMsg; this class does not limit its values.
     */
    public String isComplete;
    /**
     * 微课视频链接
     */
    public String lessionUrl;
    /**
     * 微课视频标题
     */
    public String lessionVideoTitle;
    /**
     * 微课视频副标题
     */
    public String lessionVideoDesc;
    /**
     * 百科简介
     */
    public String wikiSimpleDesc;
    /**
     * Wiki title and link, which go with wikiSimpleDesc and wikiPreImg below.
     */
    public String wikiTitle;
    public String wikiUrl;
    /**
     * 百科知识封面
     */
    public String wikiPreImg;
    /**
     * 微课视频封面图
     */
    public String lessionPreImg;
    /**
     * 图片
     */
    public String picUrls;
}
