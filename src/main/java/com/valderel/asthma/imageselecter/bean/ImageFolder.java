/*
 * Public fields for one folder: its name, path, cover image and image list.
 */
package com.valderel.asthma.imageselecter.bean;

import java.util.List;

/**
 * 图片文件夹
 */
public class ImageFolder {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> images;
}
