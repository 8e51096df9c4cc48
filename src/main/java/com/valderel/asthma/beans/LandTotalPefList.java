/*
 * Day and night PEF values as strings; AsthmaReportTotal lists these in pefList.
 */
package com.valderel.asthma.beans;

public class LandTotalPefList {
    /**
     * 白天的pef值
     */
    public String dayPef;
    /**
     * 晚上的pef值
     */
    public String nightPef;
}
