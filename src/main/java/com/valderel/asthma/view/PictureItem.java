/*
 * Holds a picture's URL, width and height, set once in the constructor; only the URL has a getter.
 */
package com.valderel.asthma.view;

/**
 * One picture of a post, note or reply: its address and the size it is shown at.
 */
public class PictureItem {

    private final String url;
    private final int width;
    private final int height;

    public PictureItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }
}
