/*
 * Wraps a list of DeviceOrderList entries with an error code, but no message.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class DeviceOrderData {
    /**
     * 错误代码
     */
    public String errorCode;
    /**
     * 订单列表
     */
    public List<DeviceOrderList> dataList;
}
