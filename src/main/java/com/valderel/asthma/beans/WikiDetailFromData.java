package com.valderel.asthma.beans;

public class WikiDetailFromData {
    public String errorCode; //	String	0成功,1失败

    public String errorMsg; //	String	描述说明

    public String wikiUrl; //	String	链接地址

    /**
     * Share content as a nested object; null when the response omits it.
     */
    public TopShareData shareExtra; //	Object	环信缩略图分享显示内容

    public String zanNum; //	int	赞数

    public String shareTimes; //	int	分享次数
}
