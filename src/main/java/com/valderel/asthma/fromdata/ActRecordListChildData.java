/*
 * Pairs a recordDate string with a list of ActRecordListChildItemData records.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class ActRecordListChildData {
    public String recordDate;
    public ArrayList<ActRecordListChildItemData> recordList;
}
