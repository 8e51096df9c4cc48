/*
 * Pairs an error code with a list of ActivityListData entries.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class GetActivityFromData {
    /**
     * 错误代码
     */
    public String errorCode;
    /**
     * 列表
     */
    public List<ActivityListData> activityList;
}
