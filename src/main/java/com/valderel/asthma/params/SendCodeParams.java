/*
 * Adds account and checkType Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取验证码 参数
 */

public class SendCodeParams extends BaseCommonParam {
    public String account;
    public String checkType;
}
