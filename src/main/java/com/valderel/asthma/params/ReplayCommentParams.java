/*
 * Adds a courseId and paging Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 查看回放列表参数
 */

public class ReplayCommentParams extends BaseCommonParam {
    public String courseId;
    public String pageNo;
    public String pageSize;
}
