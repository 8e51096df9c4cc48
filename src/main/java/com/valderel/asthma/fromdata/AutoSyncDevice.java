/*
 * Mutable sync state for one device, coded as ints.
 */
package com.valderel.asthma.fromdata;

/**
 * describe device sync status
 */
public class AutoSyncDevice {
    public int autoSync;    //0-close，1-open
    public int deviceType; //1-hcy,2-hcd,3-hcw
    public int syncStatus;  //2-synchronizing，1-success

    /**
     * Sets only autoSync and deviceType; syncStatus stays at the int default 0 until assigned.
     */
    public AutoSyncDevice(int autoSync, int deviceType) {
        this.autoSync = autoSync;
        this.deviceType = deviceType;
    }
}
