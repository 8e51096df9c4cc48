/*
 * Four symptom and rescue-medicine strings per entry; AsthmaReportTotal lists these in
 * userSymptomList.
 */
package com.valderel.asthma.beans;

public class LandTotalSymptomList {
    /**
     * 急救用药
     */
    public String emergencies;
    /**
     * 白天喘息情况
     */
    public String wheeze;
    /**
     * 白天咳嗽情况
     */
    public String cough;
    /**
     * 哮喘引起夜醒
     */
    public String wake;
}
