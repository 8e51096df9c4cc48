/*
 * One article entry with its tag, image, counts, id, title, summary and a showType flag. Every
 * value is held as a string, so counts and flags must be parsed before use.
 */
package com.valderel.asthma.fromdata;

public class WikiDataList {


    public String wikiTypeName;//         病种标签名称

    public String preImg;//             预览图

    public String shareTimes;//             分享次数

    public String zanNum;//            赞次数

    public String wikiId;//     文章ID

    public String showType; //             是否可显示详细内容,如果为0.则进入下个界面“ICWikiDetailViewController”,否则进入下个界面“ICWikiTypeDetailViewController”

    public String title;//             标题

    public String viewedTimes;// 浏览次数

    public String simpleDesc; //             介绍
}
