/*
 * Course details that repeat CoursePageListData's eight fields and add createdAt, updatedAt and
 * courseRecord strings. The two classes share no inheritance, so a change to one is not reflected
 * in the other.
 */
package com.valderel.asthma.beans;

public class CoursePlayInfo {
    public String subject;
    public String beginTime;
    public String endTime;
    public String courseId;
    public String speaker;
    public String speakerPic;
    /**
     * 直播状态
     */
    public String inProcess;
    public String createdAt;
    public String updatedAt;
    public String courseRecord;
    public String speakerIntro;
}
