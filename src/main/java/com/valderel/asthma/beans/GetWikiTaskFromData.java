/*
 * A wiki item id, a target URL and share data, with an error code but no message.
 */
package com.valderel.asthma.beans;

public class GetWikiTaskFromData {
    public String errorCode;
    /**
     * 知识百科题目id
     */
    public String wikiId;
    /**
     * 跳转链接
     */
    public String url;
    /**
     * 分享数据
     */
    public TopShareData shareExtra;

}
