/*
 * Adds an itemId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 一料一案投稿
 */

public class GetWikiTaskParams extends BaseCommonParam {
    public String itemId;//. 一料一案分类id
}
