/*
 * One record item made of public string fields; ActRecordListChildData keeps these in its
 * recordList.
 */
package com.valderel.asthma.beans;

public class ActRecordListChildItemData {

    public String actType;
    public String type;
    public String dateStr;
    public String score;
    public String stepValue;
    //服务端传过来的实际类型
    public String intActType;
}
