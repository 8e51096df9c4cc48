/*
 * Wraps an AutoSyncDevice list for EventPost.autoSyncPost; the setter keeps the caller's list
 * reference, not a copy.
 */
package com.valderel.asthma.ottomodel;

import com.valderel.asthma.beans.AutoSyncDevice;

import java.util.List;

public class AutoSyncOtto {
    private List<AutoSyncDevice> list;

    public List<AutoSyncDevice> getList() {
        return list;
    }

    public void setList(List<AutoSyncDevice> list) {
        this.list = list;
    }
}
