/*
 * Play data: courseInfo, liveUrl, share data, and the ppts string list with its size also sent as
 * pptsSize.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class CoursePlayFromData {
    public String errorCode;
    public String errorMsg;
    public String pptsSize;
    public CoursePlayInfo courseInfo;
    public String liveUrl;
    public TopShareData shareExtra;
    public List<String> ppts;
}
