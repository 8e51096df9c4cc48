/*
 * One entry of ActRecordListChildData.recordList; all six fields, score included, are strings.
 */
package com.valderel.asthma.fromdata;

public class ActRecordListChildItemData {
    public String actType;
    public String type;
    public String score;
    public String intActType;
    public String stepValue;
    public String dateStr;
}
