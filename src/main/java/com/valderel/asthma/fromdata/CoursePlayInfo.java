/*
 * Repeats CoursePageListData's eight fields and adds courseRecord, createdAt and updatedAt;
 * neither class extends the other.
 */
package com.valderel.asthma.fromdata;

public class CoursePlayInfo {

    public String inProcess;
    public String speaker;
    public String speakerPic;
    public String beginTime;
    public String subject;
    public String speakerIntro;
    public String courseId;
    public String endTime;
    public String courseRecord;
    public String createdAt;
    public String updatedAt;

}
