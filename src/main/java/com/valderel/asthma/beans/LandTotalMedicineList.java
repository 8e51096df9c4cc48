/*
 * Day and night medicine flags as strings; AsthmaReportTotal lists these in useMedicineList.
 */
package com.valderel.asthma.beans;

public class LandTotalMedicineList {
    /**
     * 白天用药
     */
    public String dayFlag;
    /**
     * 晚上用药
     */
    public String nightFlag;
}
