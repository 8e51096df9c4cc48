/*
 * Plain stand-in for the unserved Umeng share SDK: a share thumbnail by its image URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
