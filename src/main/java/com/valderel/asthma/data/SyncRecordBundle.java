/*
 * Groups three lists of different record beans with a title in public fields that are set
 * directly, and each stays null until assigned.
 */
package com.valderel.asthma.data;

import com.valderel.asthma.beans.LandRecordList;
import com.valderel.asthma.beans.SldRecordListItemChildData;
import com.valderel.asthma.beans.WHQListItemData;

import java.util.ArrayList;

public class SyncRecordBundle {
    public ArrayList<LandRecordList> landRecords;
    public ArrayList<SldRecordListItemChildData> sldRecords;
    public ArrayList<WHQListItemData> whqItems;
    public String title;
}
