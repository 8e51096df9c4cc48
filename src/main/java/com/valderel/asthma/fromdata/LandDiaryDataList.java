/*
 * One diary's remark, original diary date and note picture strings.
 */
package com.valderel.asthma.fromdata;

public class LandDiaryDataList {
    public String userRemark;
    public String originDiaryDate;
    public String notePicture;
}
