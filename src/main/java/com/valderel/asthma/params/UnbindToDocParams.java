/*
 * Adds a doctorId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 解除关联医生的参数
 */

public class UnbindToDocParams extends BaseCommonParam {
    public String doctorId;
}
