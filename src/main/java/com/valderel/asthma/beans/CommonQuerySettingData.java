/*
 * Settings holder extending CommonData, with two explanation page URLs, a version string and a
 * further URL.
 */
package com.valderel.asthma.beans;

public class CommonQuerySettingData extends CommonData {
    /**
     * FEV1说明H5页面
     */
    public String fev1IntroductionUrl;
    /**
     * PEF说明H5页面
     */
    public String pefIntroductionUrl;
    public String newSldVersion;
    public String smoothUrl;

}
