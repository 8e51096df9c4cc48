/*
 * Adds a doctorId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 医生详情参数
 */

public class DocInfoParams extends BaseCommonParam {
    public String doctorId;
}
