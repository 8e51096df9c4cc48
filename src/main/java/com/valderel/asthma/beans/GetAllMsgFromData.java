/*
 * Unread counters kept as strings, next to an error code and the newConsultsUserAvatar string.
 */
package com.valderel.asthma.beans;

public class GetAllMsgFromData {
    /**
     * 返回错误码
     */
    public String errorCode;
    public String newConsultsUserAvatar;
    /**
     * 未读评论信息
     */
    public String unReadCommentNum;
    /**
     * 未读的咨询消息
     */
    public String newReplyCount;

}
