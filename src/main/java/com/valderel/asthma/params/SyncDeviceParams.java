/*
 * Adds the device sync values times, MAC address, num, power, version and lens, as Strings, to the
 * common fields.
 */
package com.valderel.asthma.params;

/**
 * 同步最新的一些数据参数
 */

public class SyncDeviceParams extends BaseCommonParam {
    public String times;
    public String deviceMac;
    public String num;
    public String power;
    public String deviceVersion;
    public String lens;

}
