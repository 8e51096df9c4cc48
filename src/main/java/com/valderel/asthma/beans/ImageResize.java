/*
 * Two float fields for a target width and height, with no methods.
 */
package com.valderel.asthma.beans;

public class ImageResize {
    //缩放后的目标宽高
    public float targetWidth;
    public float targetHeight;
}
