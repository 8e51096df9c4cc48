/*
 * Serializable holder for a video path, post id and time that can travel as one object. The
 * setters do no checking, so null or empty values pass through unchanged.
 */
package com.valderel.asthma.fromdata;

import java.io.Serializable;

/**
 *  自定义Intent
 *  根据自己的需求添加数据类型
 */
public class MediaIntent implements Serializable {

    private String path;//视频地址
    private String postId;//帖子Id
    private String time;//视频时间

    public String getPath() {
        return path;
    }

    public String getPostId() {
        return postId;
    }

    public String getTime() {
        return time;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
