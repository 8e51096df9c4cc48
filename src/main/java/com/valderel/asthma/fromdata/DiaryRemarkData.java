/*
 * Adds a dataList of SyItemData entries to CommonData's error fields.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class DiaryRemarkData extends CommonData {
    public List<SyItemData> dataList;
}
