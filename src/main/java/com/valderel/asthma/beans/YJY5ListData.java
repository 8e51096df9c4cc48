package com.valderel.asthma.beans;

public class YJY5ListData {
    /**
     * pef and fev1 are readings held as text; parse before charting.
     */
    public String pef; //	String	pef值
    public String fev1; //	String	fev1值
    public String recordTime; //	String	记录日期
    public String yjyType; //	String	记录时间段
    public String defaut; //	String  是否为默认(调零)
}
