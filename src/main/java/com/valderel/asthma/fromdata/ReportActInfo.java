package com.valderel.asthma.fromdata;

public class ReportActInfo {

    public String stepValue;
    public String scores;//得分
    public String actType;//量表得分项名称,1：ACT 2：ACQ
    public String createTime;//评估日期(2016/10/11)
    /**
     * This flag is kept as text, so compare its value as a string.
     */
    public String  isCurrentMonth;//是否本月
}
