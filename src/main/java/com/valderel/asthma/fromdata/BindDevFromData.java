/*
 * Holds applyStatus and deviceType as strings beside its own errorCode and errorMsg.
 */
package com.valderel.asthma.fromdata;

public class BindDevFromData {
    public String applyStatus;
    public String errorCode;
    public String errorMsg;
    public String deviceType;
}
