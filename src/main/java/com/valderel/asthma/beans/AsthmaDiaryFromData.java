/*
 * Diary entry holder that extends CommonData for its error fields. Every field is a String except
 * isSave, so the PEF readings and symptom flags must be parsed before any numeric use. isSave is a
 * primitive boolean, so it reads false until something sets it.
 */
package com.valderel.asthma.beans;

public class AsthmaDiaryFromData extends CommonData {
    /**
     * 记录日期
     */
    public String diaryDate;
    /**
     * 笔记内容
     */
    public String note;
    /**
     * 哮喘控制情况
     */
    public String controls;
    /**
     * 哮喘急救用药情况
     */
    public String emergencies;
    /**
     * PEF1值
     */
    public String pef1;
    /**
     * PEF2值
     */
    public String pef2;
    /**
     * 日间哮喘症状
     */
    public String daylightFlag;
    /**
     * 夜间哮喘症状
     */
    public String nightFlag;
    /**
     * 白天喘息
     */
    public String wheeze;
    /**
     * 白天咳嗽
     */
    public String cough;
    /**
     * 哮喘引起夜醒
     */
    public String wake;
    /**
     * 哮喘引起活动受限
     */
    public String limitation;
    /**
     * 其他影响因素
     */
    public String other;
    /**
     * 笔记图片
     */
    public String notePicture;
    //是否已保存
    public boolean isSave;
}
