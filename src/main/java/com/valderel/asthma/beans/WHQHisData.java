package com.valderel.asthma.beans;

import java.util.ArrayList;

public class WHQHisData {
    public String recordTime; //	String	记录日期，格式
    public String recordCount;
    public String length; //	String	记录时长，单位s
    public String dayIndex; //	String	天数
    /**
     * recordCount and length are text; dataList may be null when absent.
     */
    public ArrayList<WHQListItemData> dataList; //	Object	数据列表
}
