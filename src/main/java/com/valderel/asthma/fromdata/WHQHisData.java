/*
 * One history group: record time, length, day index, record count and its item list.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class WHQHisData {

    public String recordTime;

    public String length;

    public String dayIndex;

    public String recordCount;

    public ArrayList<WHQListItemData> dataList;
}
