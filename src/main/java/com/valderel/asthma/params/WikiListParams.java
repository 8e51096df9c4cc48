/*
 * Adds paging and wikiType Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 一料一案参数
 */

public class WikiListParams extends BaseCommonParam {
    public String pageNo;
    public String pageSize;
    public String wikiType;
}
