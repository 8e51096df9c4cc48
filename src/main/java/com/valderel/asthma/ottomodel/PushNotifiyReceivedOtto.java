/*
 * Keeps a string push id, which has a setter but no getter.
 */
package com.valderel.asthma.ottomodel;

/**
 * 推送收到化model
 */

public class PushNotifiyReceivedOtto {
    private String pushId;

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
