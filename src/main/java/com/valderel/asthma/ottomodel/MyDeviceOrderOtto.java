/*
 * Pairs an order id string with an int status; both are set by EventPost.deviceOrderControlEvent
 * and read through the getters.
 */
package com.valderel.asthma.ottomodel;

public class MyDeviceOrderOtto {
    private int mdStatus;

    private String orderId;

    public int getMdStatus() {
        return mdStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setMdStatus(int mdStatus) {
        this.mdStatus = mdStatus;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
