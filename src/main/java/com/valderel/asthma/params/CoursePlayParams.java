/*
 * Adds a courseId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取直播视频播放的地址
 */

public class CoursePlayParams extends BaseCommonParam {
    public String courseId;//：课程id
}
