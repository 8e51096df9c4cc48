/*
 * Adds sender fullname, avatar, content, pictureUrl and createTime, a payPostMsgId, and
 * PayReplyList replies with a totalCount, to CommonData.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class ConsultPayDetailData extends CommonData {
    public String totalCount;
    public String payPostMsgId;
    public List<PayReplyList> replyList;
    public String pictureUrl;
    public String fullname;
    public String content;
    public String avatar;
    public String createTime;
}
