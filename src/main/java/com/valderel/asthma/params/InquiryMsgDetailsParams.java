/*
 * Adds id and appVersion Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取问诊详情参数
 */

public class InquiryMsgDetailsParams extends BaseCommonParam {
    public String id;
    public String appVersion;
}
