/*
 * Carries a request to link a doctor: patient name, gender, age, height, weight, target doctor,
 * remark and source, all as public Strings.
 */
package com.valderel.asthma.params;

/**
 * 申请关联医生参数
 */

public class ApplyToDocParams extends BaseCommonParam {
    public String fullname;
    public String gender;
    public String age;
    public String height;
    public String weight;
    public String doctorId;
    public String userReMark;
    public String applySource;
}
