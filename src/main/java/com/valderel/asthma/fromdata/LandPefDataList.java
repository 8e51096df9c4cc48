/*
 * Day and night pef and fev1 values for one recordDate, with variation, sources and dayIndex, plus
 * a recordList of LandRecordList entries.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class LandPefDataList {
    public String nightPef;
    public String recordDate;
    public String variation;
    public String nightFev1, dayFev1;
    public String dayPef;
    public String dayIndex;
    public String nightSource;
    public String daySource;
    public ArrayList<LandRecordList> recordList;
}
