/*
 * Wraps one recordIdList String; the constructor is the only way to build an instance, so the
 * value is always given at creation.
 */
package com.valderel.asthma.params;

/**
 * 删除设备数据
 */

public class DeleteDeviceDataParams extends BaseCommonParam {
    public String recordIdList;

    public DeleteDeviceDataParams(String recordIdList) {
        this.recordIdList=recordIdList;
    }
}
