/*
 * A list of SyItemData remarks, with the error pair inherited from CommonData.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class DiaryRemarkData extends CommonData {
    public List<SyItemData> dataList;
}
