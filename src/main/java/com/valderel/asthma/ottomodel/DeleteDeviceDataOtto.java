/*
 * Holds one int delete type, set only in the constructor and read through getDeleteType.
 */
package com.valderel.asthma.ottomodel;

public class DeleteDeviceDataOtto {

    private int deleteType;


    public DeleteDeviceDataOtto(int deleteType) {
        this.deleteType = deleteType;
    }

    public int getDeleteType() {
        return deleteType;
    }
}
