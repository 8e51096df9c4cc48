/*
 * LitePal entity that stores one cached consultation comment text per cacheId, in its own table
 * separate from the circle comment cache.
 */
package com.valderel.asthma.dbmodel;

import org.litepal.crud.DataSupport;

/**
 * 医生咨询评论缓存数据库
 */

public class ConsultCommentCache extends DataSupport {

    /**
     * Primary key that LitePal assigns on save; ConsultCommentCacheDao never queries by it.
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
