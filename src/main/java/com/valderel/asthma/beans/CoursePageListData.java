/*
 * One course listing with eight string fields. The begin and end times stay strings, and inProcess
 * is a string status rather than a boolean, so any time comparison or state check must parse them
 * first.
 */
package com.valderel.asthma.beans;

public class CoursePageListData {
    /**
     * 讲课内容
     */
    public String subject;
    /**
     * 讲课开始时间
     */
    public String beginTime;
    /**
     * 讲课结束时间
     */
    public String endTime;
    /**
     * 讲课ID
     */
    public String courseId;
    /**
     * 讲者
     */
    public String speaker;
    /**
     * 讲者照片URL
     */
    public String speakerPic;
    /**
     * 直播状态
     */
    public String inProcess;
    /**
     * 讲者介绍
     */
    public String speakerIntro;
}
