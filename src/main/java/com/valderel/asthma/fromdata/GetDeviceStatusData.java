/*
 * Device status fields on top of CommonData; every flag and clock is a string, so the 0 and 1
 * codes noted below are held as text, for example "1" rather than 1, and need parsing or string
 * comparison.
 */
package com.valderel.asthma.fromdata;

public class GetDeviceStatusData extends CommonData {
    public String power;
    /**
     * pef传感器状态，0=脏，1=干净
     */
    public String sensorStatus;
    /**
     * 系统时间
     */
    public String deviceTime;
    /**
     * 0=关闭，1=打开
     */
    public String autoSync, dayClockStatus, nightClockStatus;
    /**
     * 设备版本状态
     */
    public String deviceVersion;
    /**
     * 消息报警，0-关 1-开
     */
    public String alarmSoundFlag;
    /**
     * 白天服药闹钟
     */
    public String dayClock;
    /**
     * 晚上服药闹钟
     */
    public String nightClock;
}
