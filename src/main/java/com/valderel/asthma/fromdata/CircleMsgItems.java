/*
 * Element of GetCircleMsgFromData.unreadedCommentItems: commenter name, avatar, time, content and
 * consultId.
 */
package com.valderel.asthma.fromdata;

public class CircleMsgItems {
    public String commentAt;
    public String commentUserName;
    public String consultId;
    public String commentContent;
    public String commentUserAvatar;
}
