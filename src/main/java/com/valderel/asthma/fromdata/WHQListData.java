/*
 * Pairs a record date string with a list of WHQListItemData entries.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class WHQListData {
    public String recordDate;
    public ArrayList<WHQListItemData> recordList;
}
