/*
 * A picture's file path, name and time, set by the constructor and left public for direct reads.
 */
package com.valderel.asthma.imageselecter.bean;

/**
 * 图片
 */
public class ImageItem {
    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
