/*
 * Stores an int push id; PushNotifiyReceivedOtto, by contrast, keeps its id as a string.
 */
package com.valderel.asthma.ottomodel;

/**
 * 通知栏点击模型
 */

public class PushNotifiOpenOtto {
    private int pushId;

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }
}
