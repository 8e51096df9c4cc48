/*
 * CommonData plus two GetDrugListData lists, one for banners and one for the main items.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class GetDrugData extends CommonData {

    public ArrayList<GetDrugListData> bannerList;
    public ArrayList<GetDrugListData> dataList;
}
