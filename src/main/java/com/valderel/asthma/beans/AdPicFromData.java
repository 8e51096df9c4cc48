/*
 * Holds an error code, an error message and a url as strings, repeating CommonData's two error
 * fields without extending it.
 */
package com.valderel.asthma.beans;

public class AdPicFromData {
    /**
     * 错误代码
     */
    public String errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;
    /**
     * 网址
     */
    public String url;
}
