/*
 * Extends CommonData with overall counts for four symptoms, a per-day SymptomReportListData list
 * for each of those four, and a list of SyItemData user remarks, every count held as a string.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class SymptomReportData extends CommonData {
    //    wheeze 和wheezeList同时存在，前者是总体的，后者是每天的
    public  String wheeze;//	int	喘息总次数
    public  String cough;//	int	咳嗽总次数
    public  String wake;//	int	无痰/干咳总次数
    public  String emergencies;//	int	意外总次数

    public ArrayList<SymptomReportListData>wheezeList;
    public ArrayList<SymptomReportListData>coughList;
    public ArrayList<SymptomReportListData>wakeList;
    public ArrayList<SymptomReportListData>emergenciesList;
    public ArrayList<SyItemData>userRemarkList;

}
