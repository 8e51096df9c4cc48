/*
 * Adds a userId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取用户信息 参数
 */

public class GetUserInfoParams extends BaseCommonParam {
    public String userId;
}
