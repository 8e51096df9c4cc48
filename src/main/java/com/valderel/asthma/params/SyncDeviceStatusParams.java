package com.valderel.asthma.params;

/**
 * 同步设备状态参数
 */

public class SyncDeviceStatusParams extends BaseCommonParam {
    /**
     * Statuses are "0" or "1" Strings per the notes; every field stays null until set.
     */
    public String dayClockStatus;
    public String nightClockStatus;//: 夜里吸药闹钟状态 0=关闭 1=打开
    public String dayClock;//: 白天吸药闹钟
    public String nightClock; //: 晚上吸药闹钟
    public String power;//: 电量信息
    public String deviceTime;//: 设备时间
    public String deviceVersion;
    public String deviceType;
    public String sensorStatus;//: 平滑吸气传感器状态(0=正常 1=故障)
    public String autoSync;//: 自动同步状态(0=无自动同步 1=常规自动同步)
    public String alarmSoundFlag;//: 提示音量(0=声量小 1=中  默认声音关闭)
}
