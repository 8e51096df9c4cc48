/*
 * Pairs a ConnectState with the int device type it applies to; EventPost.bleStatusUpdateEvent
 * fills both and posts the event, so subscribers can tell which device's link changed.
 */
package com.valderel.asthma.ottomodel;

import com.valderel.asthma.ble.SyncStatusHolder.ConnectState;

public class BleConnectStatusOtto {
    private int devType;
    private ConnectState bleStatus;

    public ConnectState getBleStatus() {
        return bleStatus;
    }

    public int getDevType() {
        return devType;
    }

    public void setBleStatus(ConnectState bleStatus) {
        this.bleStatus = bleStatus;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }
}
