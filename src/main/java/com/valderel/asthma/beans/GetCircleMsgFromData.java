/*
 * An error code plus the unreadedCommentItems list of CircleMsgItems.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class GetCircleMsgFromData {


    /**
     * 返回错误码
     */
    public String errorCode;
    public List<CircleMsgItems> unreadedCommentItems;

}
