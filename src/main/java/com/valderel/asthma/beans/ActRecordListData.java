/*
 * Top of the record nesting: it inherits errorCode and errorMsg from CommonData and adds a list of
 * date groups.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class ActRecordListData extends CommonData {
    public ArrayList<ActRecordListChildData> dataList;
}
