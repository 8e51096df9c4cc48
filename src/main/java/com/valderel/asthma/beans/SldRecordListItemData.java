/*
 * Groups the SldRecordListItemChildData records that share one recordDate string.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class SldRecordListItemData {
    public String recordDate;// 2018-09-12
    public ArrayList<SldRecordListItemChildData>recordList;
}
