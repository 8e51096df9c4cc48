/*
 * Target width and height as floats, both 0 until assigned.
 */
package com.valderel.asthma.fromdata;

public class ImageResize {

    public float targetWidth;
    public float targetHeight;
}
