/*
 * Read-only record of a duration in seconds and an MM-DD date, both strings with no setters.
 */
package com.valderel.asthma.beans;

public class WHQ5ListData {
    private String length;//	String	记录时长，单位s
    private String recordTime; //	String	记录日期，格式MM-DD

    public String getLength() {
        return length;
    }

    public String getRecordTime() {
        return recordTime;
    }
}
