/*
 * Adds consult id, paging and onlyMe filter Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取评论参数
 */

public class GetCommentParams extends BaseCommonParam {
    public String consultId;
    public String pageNo;
    public String pageSize;
    public String onlyMe;
}
