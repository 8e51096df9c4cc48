/*
 * Adds a deviceType String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取设备状态参数
 */

public class GetDeviceStatusParams extends BaseCommonParam {
    public String deviceType;
}
