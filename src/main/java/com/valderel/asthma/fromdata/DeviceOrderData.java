/*
 * errorCode with a list of DeviceOrderList orders; there is no errorMsg.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class DeviceOrderData {
    public String errorCode;
    public List<DeviceOrderList> dataList;
}
