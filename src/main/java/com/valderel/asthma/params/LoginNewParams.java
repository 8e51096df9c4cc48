/*
 * Adds phone, validCode and effiMin Strings to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 登录参数
 */

public class LoginNewParams extends BaseCommonParam {
    public String phone;
    public String validCode;
    public String effiMin;
}
