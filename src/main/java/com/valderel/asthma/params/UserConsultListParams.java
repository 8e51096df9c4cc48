package com.valderel.asthma.params;

public class UserConsultListParams extends BaseCommonParam {
    /**
     * Fields match UserConsultCommentListParams exactly: paging plus userId, all Strings.
     */
    public String pageNo;//2,(int) 页号
    public String pageSize;//3,(int) 每页条数
    public String userId;
}
