package com.valderel.asthma.fromdata;

public class PefListData {

    public String date;//记录日期

    public String pef;//当日(00:00-24:00)PEF

    public String dayIndex;

    public String nightPef;

    public String dayPef;

    /**
     * Only 0, 1 and 2 map to the three listed times of day.
     */
    public String timeType;// 0: 6点 1:14点 2:22点
}
