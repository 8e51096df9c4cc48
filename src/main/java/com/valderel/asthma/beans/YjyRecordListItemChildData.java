package com.valderel.asthma.beans;

public class YjyRecordListItemChildData {
    public String recordTime;//	String	记录时间
    /**
     * fev1 and pef are text; parse each before numeric use.
     */
    public String fev1;//	Object	FEV1值
    public String pef;//	String	pef值
    public String type;//	String	类别，“BT_YJYLIST”-蓝牙录入
    public String source;//	String	数据源
    public String dateStr;//	时间戳
}
