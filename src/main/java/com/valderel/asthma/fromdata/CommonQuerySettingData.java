package com.valderel.asthma.fromdata;

/**
 * newSldVersion is a string, so compare versions as text or parse them first.
 */
public class CommonQuerySettingData extends CommonData {
    public String newSldVersion;    //规范文件版本号
    public String smoothUrl;    //平滑曲线
    public String pefIntroductionUrl;   //pef H5地址
    public String fev1IntroductionUrl;  //fev H5 地址
}
