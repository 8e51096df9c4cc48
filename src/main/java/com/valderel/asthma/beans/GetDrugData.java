/*
 * Pharmacy holder extending CommonData. bannerList and dataList both use the GetDrugListData item
 * type, and showMore is a string flag.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

/**
 * 药房数据model
 */
public class GetDrugData extends CommonData {
    /**
     * 是否显示更多按钮
     */
    public String showMore;
    public ArrayList<GetDrugListData> bannerList;
    public ArrayList<GetDrugListData> dataList;

}
