/*
 * Groups YjyRecordListItemChildData records under one recordDate string.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class YjyRecordListItemData {

    public String recordDate;// 2018-09-12
    public ArrayList<YjyRecordListItemChildData>recordList;
}
