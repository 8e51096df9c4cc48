/*
 * Holds one sync-success flag, which is public and also wrapped by accessors; it is false until
 * set.
 */
package com.valderel.asthma.ottomodel;

public class SyncSuccessOtto {

    public boolean isSyncSuccess() {
        return syncSuccess;
    }

    public void setSyncSuccess(boolean syncSuccess) {
        this.syncSuccess = syncSuccess;
    }

    public boolean syncSuccess;
}
