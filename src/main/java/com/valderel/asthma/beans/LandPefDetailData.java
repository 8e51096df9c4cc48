/*
 * Chart data extending CommonData: the maximum, minimum and predicted values for PEF and for FEV1,
 * a device type string, and per-day LandPefDataList entries. The bounds are strings, so any
 * scaling must parse them first.
 */
package com.valderel.asthma.beans;

import java.util.List;

/**
 * 折线图的数据
 */
public class LandPefDetailData extends CommonData {
    /**
     * 最大值
     */
    public String pefMax;
    /**
     * 最小值
     */
    public String pefMin;
    /**
     * 预测值
     */
    public String pefPredict;
    /**
     * FEV最大值
     */
    public String fev1Max;
    /**
     * FEV最小值
     */
    public String fev1Min;
    /**
     * FEV预测值
     */
    public String fev1Predict;
    /**
     * PEF设备类型
     */
    public String pefDeviceType;
    public List<LandPefDataList> dataList;
}
