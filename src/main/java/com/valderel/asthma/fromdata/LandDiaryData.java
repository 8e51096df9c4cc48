/*
 * CommonData plus a list of LandDiaryDataList diary notes.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class LandDiaryData extends CommonData {

    public ArrayList<LandDiaryDataList> dataList;
}
