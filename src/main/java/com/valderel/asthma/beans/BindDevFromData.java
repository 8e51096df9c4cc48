/*
 * Holds an error code, an error message, an apply status and a device type as strings, without
 * extending CommonData.
 */
package com.valderel.asthma.beans;

public class BindDevFromData {
    /**
     * 返回错误码
     */
    public String errorCode;
    /**
     * 返回信息
     */
    public String errorMsg;
    /**
     * 申请状态
     */
    public String applyStatus;
    /**
     * 设备类型
     */
    public String deviceType;
}
