package com.valderel.asthma.beans;

public class VideoItems {
    /**
     * url is obsolete per its note; read videoUrl for playback instead.
     */
    public String url; //	String	已失效  替代videoUrl

    public String videoTitle; //	String	视频标题

    public String zanNum; //	int	赞数

    public String videoUrl; //	String	视频播放地址

    public String preImg; //	String	视频预览图地址

    public String shareNum; //	String	分享数

    public TopShareData shareExtra; //	Object	环信缩略图分享显示内容
}
