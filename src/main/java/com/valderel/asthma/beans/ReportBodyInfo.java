package com.valderel.asthma.beans;

public class ReportBodyInfo {

    /**
     * limitation is a band name, NONE to HIGH, not a day count.
     */
    public String limitation;//	String	受限情况总体评价	NONE-0天	LOW-1-3天	MIDDLE-3-7天	HIGH-超过7天
    public String wheeze;//	int	喘息总次数
    public String cough;//	int	咳嗽总次数
    public String wake;//	int	无痰/干咳总次数
    public String emergencies;//	int	意外总次数
    public String other;//	int	其他总次数
}
