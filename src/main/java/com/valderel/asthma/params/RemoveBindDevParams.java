/*
 * Adds a deviceType String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 解除绑定
 */

public class RemoveBindDevParams extends BaseCommonParam {
    public String deviceType;
}
