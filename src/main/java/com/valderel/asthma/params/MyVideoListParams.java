/*
 * Adds page number and page size Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 我的视频列表 参数
 */

public class MyVideoListParams extends BaseCommonParam {
    public String pageNo;
    public String pageSize;
}
