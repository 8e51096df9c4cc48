/*
 * Describes one history record upload: timestamps, MAC address, smooth and sensor state, times,
 * num, power, lens, version and openSensor, all kept as Strings on top of the common request
 * fields.
 */
package com.valderel.asthma.params;

/**
 * 上传历史数据
 */

public class SyncSldParams extends BaseCommonParam {
    public String recordTimestamp;
    public String deviceMac;
    public String isSmooth;
    public String sensorStatus;
    public String totalTimestamp;
    public String times;
    public String num;
    public String power;
    public String lens;
    public String deviceVersion;
    public String openSensor;
    //    要求说这个字段可传可不传，除平滑吸气版是1，其他都是0
}
