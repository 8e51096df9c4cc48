/*
 * Extends CommonData with a PEF maximum and minimum, a daily PEF list, and records grouped by
 * date.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;
import java.util.List;

public class YjyRecordListData extends CommonData {

    public String pefMax;

    public String pefMin;

    public List<PefListData> pefList;

    public ArrayList<YjyRecordListItemData> dataList;
}
