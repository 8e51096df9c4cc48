/*
 * One course listing: id, subject, speaker details, begin and end times and an inProcess flag, all
 * strings.
 */
package com.valderel.asthma.fromdata;

public class CoursePageListData {
    public String inProcess;
    public String speaker;
    public String speakerPic;
    public String beginTime;
    public String subject;
    public String speakerIntro;
    public String courseId;
    public String endTime;
}
