/*
 * Over CommonData: pef and fev1 max, min and predicted strings, a list of LandPefDataList entries,
 * and pefDeviceType.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class LandPefDetailData extends CommonData {
    public String pefMax;
    public String pefMin;
    public String pefPredict;
    public String fev1Max;
    public String fev1Min;
    public String fev1Predict;
    public List<LandPefDataList> dataList;

    /*设备标识（0-欧时达，1-乐普森)*/
    public String pefDeviceType;
}
