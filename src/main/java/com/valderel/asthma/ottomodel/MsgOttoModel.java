/*
 * Carries a bbs message count and a video flag; EventPost.postAllMsgEvent sets the flag only for a
 * positive video count.
 */
package com.valderel.asthma.ottomodel;

/**
 * 消息数量变化事件
 */
public class MsgOttoModel {
    private int bbsMsgNum;
    private boolean showVideo;

    public int getBbsMsgNum() {
        return bbsMsgNum;
    }

    public void setBbsMsgNum(int bbsMsgNum) {
        this.bbsMsgNum = bbsMsgNum;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }
}
