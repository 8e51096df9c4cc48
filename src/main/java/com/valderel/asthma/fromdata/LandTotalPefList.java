/*
 * Day and night pef values for one entry, as strings.
 */
package com.valderel.asthma.fromdata;

public class LandTotalPefList {
    public String nightPef;
    public String dayPef;
}
