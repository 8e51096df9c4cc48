/*
 * errorCode plus the CircleMsgItems list named unreadedCommentItems.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class GetCircleMsgFromData {
    public String errorCode;
    public List<CircleMsgItems> unreadedCommentItems;
}
