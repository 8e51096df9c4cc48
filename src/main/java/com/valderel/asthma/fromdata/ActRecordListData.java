/*
 * Adds a list of ActRecordListChildData to CommonData's error code and message.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class ActRecordListData extends CommonData {

    public ArrayList<ActRecordListChildData> dataList;
}
