/*
 * Groups a list of record items under one record date string, with no logic of its own.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class ActRecordListChildData {
    public String recordDate;
    public ArrayList<ActRecordListChildItemData> recordList;
}
