/*
 * Event payload carrying an alarm's hour, minute and type as ints; EventPost.postAlarmSetTimeEvent
 * fills all three through the setters and posts it on the bus.
 */
package com.valderel.asthma.ottomodel;

/**
 * 设置闹钟
 */
public class AlarmSetTimeOtto {

    /**
     * No range check is done: each field takes whatever int the caller supplies, and stays 0 if
     * never set.
     */
    private int hourAlarm;
    private int minuteAlarm;
    private int typeAlarm;

    public int getHourAlarm() {
        return hourAlarm;
    }

    public int getMinuteAlarm() {
        return minuteAlarm;
    }

    public int getTypeAlarm() {
        return typeAlarm;
    }

    public void setHourAlarm(int hourAlarm) {
        this.hourAlarm = hourAlarm;
    }

    public void setMinuteAlarm(int minuteAlarm) {
        this.minuteAlarm = minuteAlarm;
    }

    public void setTypeAlarm(int typeAlarm) {
        this.typeAlarm = typeAlarm;
    }
}
