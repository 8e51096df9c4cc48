/*
 * Groups the child records that share one record date under that date.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class YjyRecordListItemData {

    public String recordDate;

    public ArrayList<YjyRecordListItemChildData> recordList;
}
