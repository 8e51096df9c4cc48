/*
 * Serializable holder for a path, post ID and time string, set and read through plain accessors
 * that do no checking, so any field may stay null.
 */
package com.valderel.asthma.beans;

import java.io.Serializable;

public class MediaIntent implements Serializable {
    private String path;
    private String postId;
    private String time;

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
