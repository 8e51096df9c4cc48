/*
 * Event carrying a control code, a device type and a multi-device flag, built and posted by
 * EventPost.bleControlEvent.
 */
package com.valderel.asthma.ottomodel;

/**
 * 蓝牙同步控制逻辑
 */
public class BleControlOtto {
    private int controlType;
    private int devType;
    /**
     * Defaults to false until set; EventPost.bleControlEvent sets it from its multiDev argument.
     */
    private boolean multiDevice;

    public int getControlType() {
        return controlType;
    }

    public int getDevType() {
        return devType;
    }

    public boolean isMultiDevice() {
        return multiDevice;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setMultiDevice(boolean multiDevice) {
        this.multiDevice = multiDevice;
    }
}
