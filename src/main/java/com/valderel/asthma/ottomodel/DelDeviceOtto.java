/*
 * Event built by EventPost.postDelDeviceEvent with a delete flag, an entry type and a device type;
 * only devType can be read back, through getDevType.
 */
package com.valderel.asthma.ottomodel;

public class DelDeviceOtto {
    private boolean delDevice;
    private int enterType;
    private int devType;

    public int getDevType() {
        return devType;
    }

    public void setDelDevice(boolean delDevice) {
        this.delDevice = delDevice;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }
}
