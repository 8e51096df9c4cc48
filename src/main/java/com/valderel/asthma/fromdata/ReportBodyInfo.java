package com.valderel.asthma.fromdata;

/**
 * 评估报告中的总体情况
 */
public class ReportBodyInfo {


    /**
     * Every answer uses "1" for yes and "2" for no; other values are neither.
     */
    public String cough;//含痰性咳嗽,你是否有咳嗽症状（咳痰）,短语结果 1是 2否
    public String emergencies;//紧急情况,你是否有持续喘息症状（胸腔有咝咝声）,短语结果 1是 2否
    public String limitation;//呼吸困难,你是否因哮喘限制了活动（如在户外、爬楼、爬山等）,短语结果 1是 2否
    public String other;//其他症状,你是否有变应性疾病（如药物、食物、鼻炎等）过敏症状,短语结果 1是 2否
    public String wake;//夜间哮喘,你在过去4周內是否因哮喘经常在夜间醒来,短语结果 1是 2否
    public String wheeze;//胸闷/干咳,你是否有胸闷/干咳症状,短语结果 1是 2否
}
