package com.valderel.asthma.beans;

public class PillsListData {
    public String dayIndex; //	String	天数
    public String date; //	String	日期 格式MM-dd
    /**
     * pillsCount is text; parse before summing across days.
     */
    public String pillsCount; //	String	事件数
}
