/*
 * One comment on a live course: its id, text, commenter name and avatar.
 */
package com.valderel.asthma.beans;

public class CourseLivingCommentList {
    public String commentId;
    public String content;
//     评论人名字
    public String nickname;
//     头像
    public String avatar;
}
