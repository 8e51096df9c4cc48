/*
 * Adds consult id, comment target, comment flag and content Strings; WHQParams inherits all of
 * them.
 */
package com.valderel.asthma.params;

/**
 * 评论参数
 */

public class CommentParams extends BaseCommonParam {
    public String consultId;
    public String commentTargetId;
    public String isComment;
    public String content;
}
