/*
 * errorCode with the unread comment count, the new reply count and an avatar string.
 */
package com.valderel.asthma.fromdata;

public class GetAllMsgFromData {
    public String errorCode;
    public String unReadCommentNum;
    public String newReplyCount;
    public String newConsultsUserAvatar;
}
