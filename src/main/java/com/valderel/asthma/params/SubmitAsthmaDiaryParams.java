/*
 * Holds one day's diary submission: the date, two readings pef1 and pef2, day and night flags,
 * symptom and control fields, emergency count, note and note picture, all as Strings set by
 * callers.
 */
package com.valderel.asthma.params;

/**
 * 提交哮喘日记参数
 */

public class SubmitAsthmaDiaryParams extends BaseCommonParam {
    public String diaryDate;
    public String pef1;
    public String pef2;
    public String daylightFlag;
    public String nightFlag;
    public String cough;
    public String wheeze;
    public String controls;
    public String limitation;
    public String wake;
    public String emergencies;//急用次数
    public String other;
    public String note;
    public String notePicture;
}
