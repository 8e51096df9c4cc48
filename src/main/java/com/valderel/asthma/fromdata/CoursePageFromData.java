/*
 * A backgroudImg string, error fields and a list of CoursePageListData courses.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class CoursePageFromData {
    public String backgroudImg;
    public String errorCode;
    public String errorMsg;
    public List<CoursePageListData> dataList;
}
