/*
 * Adds hot and onlyMe filters, post type and paging values, all Strings, to the common fields.
 */
package com.valderel.asthma.params;

public class CircleParams extends BaseCommonParam {
    public String isHot;
    public String onlyMe;
    public String postType;
    public String pageNo;
    public String pageSize;
}
