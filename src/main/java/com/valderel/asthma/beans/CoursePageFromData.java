/*
 * Course page holder: a list of CoursePageListData, the error fields and the backgroudImg string.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class CoursePageFromData {
    public List<CoursePageListData> dataList;
    /**
     * 返回错误码
     */
    public String errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;
    public String backgroudImg;
}
