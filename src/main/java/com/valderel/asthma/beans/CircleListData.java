/*
 * One circle post with ten string fields. The counts commentNum and zanNum and the myZanFlag are
 * strings too, so any arithmetic on them needs parsing first. GetCommentFromData reuses this type
 * for its consult field.
 */
package com.valderel.asthma.beans;

public class CircleListData {
    /**
     * 用户ID
     */
    public String userId;
    /**
     * 内容ID
     */
    public String id;
    /**
     * 评论条数
     */
    public String commentNum;
    /**
     * 赞的条数
     */
    public String zanNum;
    /**
     * 我是否点赞
     */
    public String myZanFlag;
    /**
     * 内容创建时间
     */
    public String createdAt;
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 头像
     */
    public String avatar;
    /**
     * 内容
     */
    public String content;
    /**
     * 图片
     */
    public String picUrls;
}
