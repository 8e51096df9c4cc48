/*
 * Adds an orgId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 绑定医院医生的参数
 */

public class BindDoctorParams extends BaseCommonParam {
    public String orgId;
}
