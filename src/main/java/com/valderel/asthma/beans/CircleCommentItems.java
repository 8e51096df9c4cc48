/*
 * Describes one comment with seven string fields, among them the commenter's identity and the name
 * of the one being replied to; GetCommentFromData holds a list of these.
 */
package com.valderel.asthma.beans;

public class CircleCommentItems {
    /**
     * 评论ID
     */
    public String id;
    /**
     * 评论人userId
     */
    public String userId;
    /**
     * 评论人昵称
     */
    public String nickname;
    /**
     * 评论人头像
     */
    public String avatar;
    /**
     * 评论创建时间
     */
    public String createdAt;
    /**
     * 评论内容
     */
    public String content;
    /**
     * 被评论者名字
     */
    public String commentTargetName;
}
