/*
 * Adds device number and device MAC address Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 绑定设备参数
 */

public class BindDevParams extends BaseCommonParam {
    public String deviceNO;
    public String deviceMac;
}
