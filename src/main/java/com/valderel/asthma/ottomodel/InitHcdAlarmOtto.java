/*
 * Groups two alarm settings, AM and PM, each stored as hour, minute and status ints, so
 * EventPost.initHcdAlarm can deliver both in one posted event. Every field is 0 until set, and no
 * range is enforced.
 */
package com.valderel.asthma.ottomodel;

public class InitHcdAlarmOtto {
    private int amHour;
    private int amMinute;
    private int amAlarmStatus;

    /**
     * The PM group mirrors the AM fields one for one, and its getters and setters follow the same
     * am/pm naming.
     */
    private int pmHour;
    private int pmMinute;
    private int pmAlarmStatus;

    public int getAmAlarmStatus() {
        return amAlarmStatus;
    }

    public int getAmHour() {
        return amHour;
    }

    public int getAmMinute() {
        return amMinute;
    }

    public int getPmAlarmStatus() {
        return pmAlarmStatus;
    }

    public int getPmHour() {
        return pmHour;
    }

    public int getPmMinute() {
        return pmMinute;
    }

    public void setAmAlarmStatus(int amAlarmStatus) {
        this.amAlarmStatus = amAlarmStatus;
    }

    public void setAmHour(int amHour) {
        this.amHour = amHour;
    }

    public void setAmMinute(int amMinute) {
        this.amMinute = amMinute;
    }

    public void setPmAlarmStatus(int pmAlarmStatus) {
        this.pmAlarmStatus = pmAlarmStatus;
    }

    public void setPmHour(int pmHour) {
        this.pmHour = pmHour;
    }

    public void setPmMinute(int pmMinute) {
        this.pmMinute = pmMinute;
    }
}
