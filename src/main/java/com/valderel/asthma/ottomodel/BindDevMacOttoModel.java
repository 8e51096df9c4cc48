/*
 * Event carrying a MAC string, an entry type and a device type, filled by
 * EventPost.postHBindDevMacEvent.
 */
package com.valderel.asthma.ottomodel;

/**
 * 绑定mac地址model
 */
public class BindDevMacOttoModel {
    /**
     * Subscribers read macStr and enterType directly as public fields; only devType has a getter.
     */
    public String macStr;
    public int enterType;
    private int devType;

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setMacStr(String macStr) {
        this.macStr = macStr;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }
}
