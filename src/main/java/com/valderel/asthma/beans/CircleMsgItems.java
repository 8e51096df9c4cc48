/*
 * One unread comment notice, holding the commenter's name, avatar, text and time along with a
 * consultId; GetCircleMsgFromData lists these.
 */
package com.valderel.asthma.beans;

public class CircleMsgItems {
    public String consultId;

    /**
     * 评论内容
     */
    public String commentContent;
    /**
     * 评论者的昵称
     */
    public String commentUserName;
    /**
     * 评论的时间
     */
    public String commentAt;
    /**
     * 评论者的头像
     */
    public String commentUserAvatar;
}
