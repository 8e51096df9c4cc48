/*
 * Reports a SyncState, a sync count and the device type they belong to;
 * EventPost.devSyncStatusUpdateEvent fills all three before posting.
 */
package com.valderel.asthma.ottomodel;

import com.valderel.asthma.ble.SyncStatusHolder.SyncState;

public class SyncStatusOtto {
    private int devType;
    /**
     * Stored as given from the num argument; it is 0 until set.
     */
    private int syncNum;
    private SyncState syncStatus;

    public int getDevType() {
        return devType;
    }

    public int getSyncNum() {
        return syncNum;
    }

    public SyncState getSyncStatus() {
        return syncStatus;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setSyncNum(int syncNum) {
        this.syncNum = syncNum;
    }

    public void setSyncStatus(SyncState syncStatus) {
        this.syncStatus = syncStatus;
    }
}
