/*
 * Adds a cityId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

public class HosParam extends BaseCommonParam {
    public String cityId;
}
