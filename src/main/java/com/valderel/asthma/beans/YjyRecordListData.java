/*
 * Extends CommonData with a PefListData list, date-grouped records, and PEF maximum and minimum
 * strings.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;
import java.util.List;

public class YjyRecordListData extends CommonData {
    public  List<PefListData>pefList;
    public ArrayList<YjyRecordListItemData>dataList;
    public String  pefMax;
    public String  pefMin;



}
