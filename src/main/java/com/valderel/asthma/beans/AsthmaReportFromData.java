/*
 * Serializable report holder that combines nested patient, ACT, medical and body info objects with
 * pill, WHQ, PEF, variation and remark lists. Implementing Serializable lets an instance go
 * through Java serialization, which also writes each non-null nested object it refers to.
 */
package com.valderel.asthma.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 哮喘报告
 */
public class AsthmaReportFromData implements Serializable {

    /**
     * 错误编码
     */
    public String errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;
    /**
     * 起始时间-终止时间
     */
    public String dateList;
    public ReportPatientInfo patientInfo;
    public ReportActInfo actInfo;
    public ReportMedicalInfo medicalInfo;
    public List<PillsListData> pillsList;
    public ArrayList<WHQHisData> whqList;
    public ReportBodyInfo bodyInfo;
    public List<PefListData> pefList;
    /**
     * 预测PEF值
     */
    public String pefPredict;
    /**
     * 变异率列表
     */
    public ArrayList<VariationListData> variationList;
    /**
     * PEF statistics kept as strings; pefListSize is stored on its own and is not computed from
     * pefList by this class.
     */
    public String pefMax;
    public String pefMin;
    public String pefAvg;
    public String pefListSize;
    public ArrayList<SyItemData> userRemarkList;

}
