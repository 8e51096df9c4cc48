package com.valderel.asthma.beans;

/**
 * Video detail block nested in MyVideoDetailFromData; every field is text.
 */
public class VideoDetailData {
    public String createdAt; //	String	提交时间
    public String nickname; //	String	用户名称
    public String videoUrl; //	String	视频地址url
    public String preImg;//	String	视频预览图url
    public String videoTitle; //	String	视频标题
}
