/*
 * LitePal entity that stores one cached comment text under a string cacheId key;
 * CircleCommentCacheDao finds and changes rows only by cacheId.
 */
package com.valderel.asthma.dbmodel;

import org.litepal.crud.DataSupport;

/**
 * *评论缓存数据库类*
 */

public class CircleCommentCache extends DataSupport {

    /**
     * Primary key that LitePal fills in on save; lookups never use it.
     */
    private long    id;

    private String content;
    private String cacheId;

    public String getCacheId() {
        return cacheId;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }
}
