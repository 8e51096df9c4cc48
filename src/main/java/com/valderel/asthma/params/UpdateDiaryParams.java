/*
 * Holds a diary note, its picture and createTime; the only constructor takes them in the order
 * note, notePicture, createTime, which is not the order the fields are declared in.
 */
package com.valderel.asthma.params;

/**
 * 修改哮喘日记参数
 */

public class UpdateDiaryParams extends BaseCommonParam {
    public String createTime;
    public String note;
    public String notePicture;//哮喘备注图片地址

    public UpdateDiaryParams(String note, String notePicture, String createTime) {
        this.createTime = createTime;
        this.note = note;
        this.notePicture = notePicture;
    }
}
