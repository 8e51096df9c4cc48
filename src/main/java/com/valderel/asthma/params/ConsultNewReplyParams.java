/*
 * Adds an appVersion String, separate from the inherited globalAppVersion, to the common request
 * fields.
 */
package com.valderel.asthma.params;

/**
 * 获取最新咨询详情参数
 */

public class ConsultNewReplyParams extends BaseCommonParam {
    public String appVersion;
}
