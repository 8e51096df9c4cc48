/*
 * Extends CommonData with four symptom values, each paired with its own list of dated entries,
 * plus a list of user remarks. All scalar values are kept as strings.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class SymptomReportData extends CommonData {

    public String wake;

    public String wheeze;

    public String emergencies;

    public String cough;

    public ArrayList<SymptomReportListData> wakeList;

    public ArrayList<SymptomReportListData> wheezeList;

    public ArrayList<SymptomReportListData> emergenciesList;

    public ArrayList<SymptomReportListData> coughList;

    public ArrayList<SyItemData> userRemarkList;
}
