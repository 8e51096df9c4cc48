/*
 * Stores an int message type set by EventPost.postGetNewMsg.
 */
package com.valderel.asthma.ottomodel;

/**
 * 获取新消息
 */
public class GetNewMsgOtto {
    private int msgType;

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
