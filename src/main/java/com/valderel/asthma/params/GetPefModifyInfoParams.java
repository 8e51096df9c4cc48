/*
 * Adds gender, birthday, height and weight Strings to the inherited common fields, with the units
 * noted on each field.
 */
package com.valderel.asthma.params;

/**
 * 修改峰值信息
 */

public class GetPefModifyInfoParams extends BaseCommonParam {
    public String patientGender;//性别(1:男;0:女)
    public String birthday;
    public String patientHeight;//患者身高(单位cm)
    public String patientWeight;//患者体重(单位kg)

}
