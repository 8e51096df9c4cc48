/*
 * Wake, wheeze, cough and emergencies values for one entry, as strings.
 */
package com.valderel.asthma.fromdata;

public class LandTotalSymptomList {
    public String wake;
    public String wheeze;
    public String cough;
    public String emergencies;
}
