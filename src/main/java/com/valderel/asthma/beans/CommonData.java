/*
 * Base class that supplies errorCode and errorMsg to every class that extends it.
 */
package com.valderel.asthma.beans;

public class CommonData {
    /**
     * 返回错误码
     */
    public String errorCode;
    /**
     * 返回信息
     */
    public String errorMsg;
}
