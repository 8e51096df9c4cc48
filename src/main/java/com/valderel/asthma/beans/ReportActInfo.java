package com.valderel.asthma.beans;

public class ReportActInfo {
    public String actType;//	String	growth-成长	health-远离哮喘	safety-安全用药	follow－随访
    public String isCurrentMonth;//	String	是否当月
    /**
     * stepValue is a cumulative total as text; parse before charting or summing.
     */
    public String stepValue;//	Integer	累计步数
    public String scores;
    public String createTime;//	String	格式yyyy-MM-dd HH:mm:ss
}
