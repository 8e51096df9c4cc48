/*
 * Extends CommonData with a list of LandDiaryDataList diary notes.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class LandDiaryData extends CommonData {
    public ArrayList<LandDiaryDataList> dataList;
}
