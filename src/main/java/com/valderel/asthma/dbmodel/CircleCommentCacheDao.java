/*
 * Keeps cached comment text in CircleCommentCache rows keyed by cacheId, with separate insert,
 * update, lookup and delete calls. insertCache never checks for an existing row, so the caller
 * must choose between insertCache and update, which hasCache can decide. Inserting twice for one
 * cacheId leaves two rows; query then reads only the first, while update and delete affect both.
 */
package com.valderel.asthma.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CircleCommentCacheDao {

    private Context mContext;

    public CircleCommentCacheDao(Context mContext) {
        this.mContext = mContext;
    }

    public void delete(String cacheId) {
        // Removes every row whose cacheId matches; an unknown cacheId deletes nothing and logs 0.
        int index = DataSupport.deleteAll(CircleCommentCache.class, "cacheId = ?", cacheId);
        Logger.d("delete index is " + index);
    }

    public boolean hasCache(String cacheId) {
        // An empty or null key answers false without querying the database.
        if (TextUtils.isEmpty(cacheId)) {
            return false;
        } else {
            List<CircleCommentCache> caches = DataSupport.where("cacheId = ?", cacheId).find(CircleCommentCache.class);
            return caches != null && caches.size() > 0;
        }
    }

    public void insertCache(String cacheId, String content) {
        CircleCommentCache commentCache = new CircleCommentCache();
        commentCache.setCacheId(cacheId);
        commentCache.setContent(content);
        commentCache.saveThrows();
        Logger.d("insertCircleCache is " + commentCache.isSaved());
    }

    public String query(String cacheId) {
        List<CircleCommentCache> caches = DataSupport.where("cacheId = ?", cacheId).find(CircleCommentCache.class);
        if (caches != null && caches.size() > 0) {
            // Never returns null: a missing row and null content both come back as an empty
            // string.
            return TextUtils.isEmpty(caches.get(0).getContent()) ? "" : caches.get(0).getContent();
        } else {
            return "";
        }
    }

    public void update(String cacheId, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        int index = DataSupport.updateAll(CircleCommentCache.class, values, "cacheId = ?", cacheId);
        Logger.d("updateIndex is " + index);
    }
}
