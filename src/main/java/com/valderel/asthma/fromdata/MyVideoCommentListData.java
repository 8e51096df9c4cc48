/*
 * One video comment's avatar, text, creation time and nickname, all stored as strings.
 */
package com.valderel.asthma.fromdata;

public class MyVideoCommentListData {

    public String avatar;

    public String content;

    public String createdAt;

    public String nickname;
}
