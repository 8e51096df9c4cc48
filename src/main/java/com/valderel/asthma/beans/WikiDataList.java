package com.valderel.asthma.beans;

public class WikiDataList {
    public String zanNum; //	int	赞数
    public String simpleDesc; //	String	介绍

    public String preImg; //	String	图片

    public String wikiId; //	String	章节对应edqd ids中的id

    /**
     * shareTimes and zanNum are counts held as text; parse before incrementing locally.
     */
    public String shareTimes; //	int	分享数
    public String title; //	String	标题

    public String wikiTypeName; //	String	标签名
    public String showType; //	String	展示类型，部分类型可能有 兼容老版本

    public String viewedTimes; //	String	浏览次数
}
