/*
 * Stores two int counts from EventPost.notPayOrderCountEvent: devNum goes into devNotPayNum and
 * oneNum into oneNotPayNum.
 */
package com.valderel.asthma.ottomodel;

public class NotPayOrderOtto {
    private int devNotPayNum;
    private int oneNotPayNum;

    public void setDevNotPayNum(int devNotPayNum) {
        this.devNotPayNum = devNotPayNum;
    }

    public void setOneNotPayNum(int oneNotPayNum) {
        this.oneNotPayNum = oneNotPayNum;
    }
}
