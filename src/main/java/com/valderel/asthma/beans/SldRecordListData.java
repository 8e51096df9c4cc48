/*
 * Extends CommonData with date-grouped record items and a separate list of PillsListData entries.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class SldRecordListData extends CommonData {
    public ArrayList<SldRecordListItemData>dataList;
    public ArrayList<PillsListData>pillsList;
}
