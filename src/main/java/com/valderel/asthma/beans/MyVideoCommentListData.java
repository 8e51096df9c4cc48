package com.valderel.asthma.beans;

/**
 * One comment row; every value, including createdAt, arrives as text.
 */
public class MyVideoCommentListData {
    public String nickname; //	String	用户名称,只有已遗失时返回昵称
    public String avatar; //	String	用户头像,只有已遗失时返回地址
    public String createdAt; //	String	提交时间
    public String content; //	String	评论内容
}
