/*
 * Carries one int position, 0 until setPosition is called.
 */
package com.valderel.asthma.ottomodel;

/**
 * 预览中删除的图片位置
 */
public class PreviewRemoveOttoModel {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
