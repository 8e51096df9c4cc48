package com.valderel.asthma.beans;

public class VariationListData {
    /**
     * variation is a rate kept as text; parse before plotting or comparing.
     */
    public String variation; //	String	变异率
    public String date; //	String	日期
    public String dayIndex; //	String	天数
}
