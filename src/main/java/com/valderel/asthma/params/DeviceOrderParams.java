/*
 * Adds paging, sort order and userId Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

public class DeviceOrderParams extends BaseCommonParam {
    public String pageNo;
    public String pageSize;
    public String orderBy;//: 1=更新时间降序 2=更新时间升序
    public String userId;
}
