/*
 * Playback data for one course: its CoursePlayInfo, error fields, a live URL, the ppts string list
 * and share data. pptsSize is a separate string and is not derived from ppts here.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class CoursePlayFromData {
    public CoursePlayInfo courseInfo;
    /**
     * 返回错误码
     */
    public String errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;
    public String liveUrl;
    public List<String> ppts;
    public String pptsSize;
    public TopShareData shareExtra;
}
