/*
 * Carries diary content and a picture-URL string from EventPost.diaryEdit; the fields are public,
 * so they can be read or reassigned without the getters.
 */
package com.valderel.asthma.ottomodel;

/**
 * 发布日记
 */

public class DiaryEditOtto {
    public String content;
    public String picUrls;

    public DiaryEditOtto(String content, String picUrls) {
        this.content = content;
        this.picUrls = picUrls;
    }

    public String getContent() {
        return content;
    }

    public String getPicUrls() {
        return picUrls;
    }
}
