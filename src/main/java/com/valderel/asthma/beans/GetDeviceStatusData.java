/*
 * Device state extending CommonData: power, day and night alarm times each with a separate status
 * string, the device clock, sensor state, auto-sync, alarm sound flag and firmware version. Every
 * value is a string, so nothing here type-checks the flags or levels.
 */
package com.valderel.asthma.beans;

public class GetDeviceStatusData extends CommonData {
    /**
     * 电量
     */
    public String power;
    /**
     * 日间闹钟
     */
    public String dayClock;
    /**
     * 夜间闹钟
     */
    public String nightClock;
    /**
     * 时间
     */
    public String deviceTime;
    /**
     * 传感器状态
     */
    public String sensorStatus;
    /**
     * 自动同步
     */
    public String autoSync;
    /**
     * 警报声音标记
     */
    public String alarmSoundFlag;
    /**
     * 日间闹钟状态
     */
    public String dayClockStatus;
    /**
     * 夜间闹钟状态
     */
    public String nightClockStatus;
    /**
     * 设备固件版本号
     */
    public String deviceVersion;
}
