/*
 * Field holder for one activity entry. appExtra is typed Object, so this class fixes nothing about
 * its shape, and shareExtra nests a TopShareData.
 */
package com.valderel.asthma.beans;

/**
 * 活动列表项
 */
public class ActivityListData {
    /**
     * 图片
     */
    public String activityImg;
    public String htmlUrl;
    /**
     * 类型
     */
    public String type;
    /**
     * 内部跳转
     */
    public String appActivity;
    public Object appExtra;
    public String productId;
    /**
     * 分享
     */
    public TopShareData shareExtra;
}
