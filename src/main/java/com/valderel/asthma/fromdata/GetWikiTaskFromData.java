/*
 * errorCode, url, wikiId and TopShareData share settings for one wiki item.
 */
package com.valderel.asthma.fromdata;

public class GetWikiTaskFromData {
    public String errorCode;
    public String url;
    public String wikiId;
    public TopShareData shareExtra;
}
