/*
 * Event carrying a post id and a total count as strings, filled and posted by
 * EventPost.consultReadEvent; the count is stored unparsed.
 */
package com.valderel.asthma.ottomodel;

/**
 * 咨询已读事件
 */
public class ConsultReadOtto {
    private String postId;
    private String totalCount;

    public String getPostId() {
        return postId;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
