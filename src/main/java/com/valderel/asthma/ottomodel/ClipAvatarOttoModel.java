/*
 * Carries the clipped avatar as a byte array, held by reference rather than copied.
 */
package com.valderel.asthma.ottomodel;

/**
 * 裁剪后的头像
 */
public class ClipAvatarOttoModel {
    private byte[] bitmapBytes;

    public byte[] getBitmapBytes() {
        return bitmapBytes;
    }

    public void setBitmapBytes(byte[] bitmapBytes) {
        this.bitmapBytes = bitmapBytes;
    }
}
