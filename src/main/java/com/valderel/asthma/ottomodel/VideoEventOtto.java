/*
 * Holds a single int set type with a getter and setter; it is 0 until set.
 */
package com.valderel.asthma.ottomodel;

/**
 * 视频点赞收藏传递事件
 */

public class VideoEventOtto {
    private int setType;

    public int getSetType() {
        return setType;
    }

    public void setSetType(int setType) {
        this.setType = setType;
    }
}
