/*
 * Carries only the errorCode and errorMsg pair, the same two fields CommonData declares, without
 * extending it.
 */
package com.valderel.asthma.beans;

public class ApplyToDocData {

    /**
     * 错误编码
     */
    public String errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;
}
