/*
 * Holds an int version, set only in the constructor and read back through getVersion.
 */
package com.valderel.asthma.ottomodel;

public class DeviceUpdateEvent {
    private int version;

    public DeviceUpdateEvent(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
