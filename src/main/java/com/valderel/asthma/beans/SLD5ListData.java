/*
 * One record holding its date, time and completion level, all kept as strings.
 */
package com.valderel.asthma.beans;

public class SLD5ListData  {
    public String recordDate;// 2018-09-12
    public String recordTime;// 9:05am
    public String isSmooth;  // 顺利完成等级，如 SMOOTH、UN_SMOOTH
}
