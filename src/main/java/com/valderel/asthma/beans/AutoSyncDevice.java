/*
 * Holds an integer auto-sync setting and a device type, which the only constructor sets together.
 */
package com.valderel.asthma.beans;

public class AutoSyncDevice {
    //    自动同步设置
    public int autoSync;
    //    设备类型
    public int deviceType;

    /**
     * The constructor does not set this, so it starts at 0.
     */
    public int syncStatus;

    public AutoSyncDevice(int autoSync, int deviceType) {
        this.autoSync = autoSync;
        this.deviceType = deviceType;
    }

}
