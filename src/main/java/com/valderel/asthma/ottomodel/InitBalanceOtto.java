/*
 * Wraps one int balance status, set by EventPost.initBalance and read through getBalanceStatus.
 */
package com.valderel.asthma.ottomodel;

public class InitBalanceOtto {
    private int balanceStatus;

    public int getBalanceStatus() {
        return balanceStatus;
    }

    public void setBalanceStatus(int balanceStatus) {
        this.balanceStatus = balanceStatus;
    }
}
