/*
 * One day of readings: day and night PEF and FEV1 values with their sources, the day's variation,
 * and a recordList of LandRecordList entries. Everything is a string, and nothing here checks that
 * the list agrees with the day and night fields.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class LandPefDataList {
    /**
     * 记录日期
     */
    public String recordDate;
    public String dayIndex;
    /**
     * 日间PEF的数值
     */
    public String dayPef;
    /**
     * 日间FEV1的数值
     */
    public String dayFev1;
    /**
     * 日间数据来源
     */
    public String daySource;
    /**
     * 夜间PEF的数值
     */
    public String nightPef;
    /**
     * 夜间FEV1的数值
     */
    public String nightFev1;
    /**
     * 夜间数据来源
     */
    public String nightSource;
    /**
     * 变异率
     */
    public String variation;
    /**
     * 记录列表
     */
    public ArrayList<LandRecordList> recordList;
}
