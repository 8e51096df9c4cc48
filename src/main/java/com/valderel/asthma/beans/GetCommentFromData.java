/*
 * Comment page for one post, extending CommonData: a totalCount string, the comment list, the full
 * CircleListData post and share data.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class GetCommentFromData extends CommonData {
    /**
     * 总条数
     */
    public String totalCount;
    /**
     * 评论列表
     */
    public List<CircleCommentItems> dataList;
    /**
     * 动态完整内容
     */
    public CircleListData consult;
    public TopShareData shareExtra;
}
