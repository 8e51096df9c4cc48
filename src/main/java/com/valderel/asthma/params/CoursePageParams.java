/*
 * Adds page number and page size Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 课程列表参数
 */

public class CoursePageParams extends BaseCommonParam {
    public String pageNo;
    public String pageSize;
}
