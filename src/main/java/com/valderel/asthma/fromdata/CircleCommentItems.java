/*
 * One comment: author id, nickname, avatar, the commentTargetName, content and creation time.
 */
package com.valderel.asthma.fromdata;

public class CircleCommentItems {
    public String createdAt;
    public String userId;
    public String nickname, commentTargetName;
    public String content;
    public String avatar, id;
}
