/*
 * One comment: its id, the author's nickname and avatar, and content.
 */
package com.valderel.asthma.fromdata;

public class CourseLivingCommentList {

    public String commentId;
    public String nickname;
    public String avatar;
    public String content;
}
