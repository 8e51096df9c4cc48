package com.valderel.asthma.beans;

public class PefListData {
    public String pef; //	String	PEF第一次值（日/晚）
    public String nightPef; //	String	晚上PEF值
    public String dayPef; //	String	白天PEF值
    /**
     * date carries month and day only, so the year must come from context.
     */
    public String date; //	String	日期，格式 mm-dd
    public String dayIndex; //	String	天数
    public String timeType; //	String	记录类
}
