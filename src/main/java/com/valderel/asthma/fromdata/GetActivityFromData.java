/*
 * errorCode plus the list of ActivityListData entries.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class GetActivityFromData {
    public String errorCode;

    public List<ActivityListData> activityList;
}
