/*
 * Collects one report: pef summary strings and lists, pills, remarks, variation and WHQ history,
 * plus patient, medical, control-level and body-state sections.
 */
package com.valderel.asthma.fromdata;

import com.valderel.asthma.beans.ReportMedicalInfo;
import com.valderel.asthma.beans.ReportPatientInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of this object succeeds only if every object its fields reference is
 * serializable too.
 */
public class AsthmaReportFromData implements Serializable {
    public String pefMax;
    public String pefMin;
    public String pefPredict;
    public List<PefListData> pefList;
    public List<PillsListData> pillsList;
    public String pefAvg;
    public String pefListSize;
    public ArrayList<SyItemData> userRemarkList;
    public ArrayList<VariationListData> variationList;
    public String errorCode;
    public String errorMsg;

    public ReportPatientInfo patientInfo;   //患者详情

    public ReportMedicalInfo medicalInfo;   //治疗情况

    public ReportActInfo actInfo;           //控制水平

    public ReportBodyInfo bodyInfo;         //身体状态

    public ArrayList<WHQHisData> whqList;         //WHQ

    public String dateList;
}
