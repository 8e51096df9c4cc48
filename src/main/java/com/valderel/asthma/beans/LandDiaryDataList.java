/*
 * One diary note: a date string, remark text and a picture, with no date formatting done here.
 */
package com.valderel.asthma.beans;

public class LandDiaryDataList {
    /**
     * 未转换的原始日期
     */
    public String originDiaryDate;

    /**
     * 日志笔记
     */
    public String userRemark;

    /**
     * 笔记图片
     */
    public String notePicture;

}
