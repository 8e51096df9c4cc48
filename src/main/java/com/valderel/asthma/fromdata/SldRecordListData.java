/*
 * Extends CommonData with two lists: record groups by date and daily medication counts.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class SldRecordListData extends CommonData {

    public ArrayList<SldRecordListItemData> dataList ;

    public ArrayList<PillsListData> pillsList;
}
