/*
 * Plain stand-in for the unserved Umeng share SDK (com.umeng.socialize.ShareAction): there is no
 * share service here, so share() reports onError to the callback, on the calling thread.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Umeng's share() sends the page to the chosen platform; this stub only calls onError.
     */
    public void share() {
        if (callback != null) {
            callback.onError(platform, new UnsupportedOperationException("sharing is not available"));
        }
    }
}
