/*
 * Day and night medicine flags for one entry, as strings.
 */
package com.valderel.asthma.fromdata;

public class LandTotalMedicineList {
    public String nightFlag;
    public String dayFlag;
}
