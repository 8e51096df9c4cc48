/*
 * Adds a tvc String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 更新app参数
 */

public class UpdateAppParams extends BaseCommonParam {
    public String tvc;
}
