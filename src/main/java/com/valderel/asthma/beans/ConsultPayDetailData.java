/*
 * Details of one paid question, extending CommonData: the question's text, picture, time and
 * sender, its replies as PayReplyList items, a totalCount string and a payPostMsgId.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class ConsultPayDetailData extends CommonData {
    /**
     * 提问时间
     */
    public String createTime;
    /**
     * 图片
     */
    public String pictureUrl;
    /**
     * 总条数
     */
    public String totalCount;
    /**
     * 问题
     */
    public String content;
    /**
     * 提问发送者全名
     */
    public String fullname;
    /**
     * 提问发送者头像
     */
    public String avatar;
    /**
     * 回复
     */
    public List<PayReplyList> replyList;
    public String payPostMsgId;
}
