/*
 * One record holding its time, pef and fev1 values, source, type and date string, all as text.
 */
package com.valderel.asthma.fromdata;

public class YjyRecordListItemChildData {

    public String recordTime;

    public String pef;

    public String fev1;

    public String source;

    public String type;

    public String dateStr;
}
