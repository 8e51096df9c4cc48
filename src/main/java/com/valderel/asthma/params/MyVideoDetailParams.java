/*
 * Adds uploadId and isDoctor Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 我的视频详情 参数
 */

public class MyVideoDetailParams extends BaseCommonParam {
    public String uploadId;
    public String isDoctor;
}
