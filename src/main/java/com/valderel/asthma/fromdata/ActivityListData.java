/*
 * One activity entry: string fields, an untyped appExtra Object and a TopShareData shareExtra.
 */
package com.valderel.asthma.fromdata;

public class ActivityListData {
    public String activityImg;
    public String type;
    public String htmlUrl;
    public String appActivity;
    public Object appExtra;
    public String productId;
    public TopShareData shareExtra;
}
