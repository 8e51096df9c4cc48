package com.valderel.asthma.params;

/**
 * 查看用户问诊详情(用户自己的 含固定期限和支付型) 参数
 */

public class UserConsultCommentListParams extends BaseCommonParam {
    /**
     * Fields match UserConsultListParams exactly: paging plus userId, all Strings.
     */
    public String pageNo;//2,(int) 页号
    public String pageSize;//3,(int) 每页条数
    public String userId;
}
