package com.valderel.asthma.params;

/**
 * 直播评论列表参数
 */

public class CourseLivingCommentParams extends BaseCommonParam {
    /**
     * The long and int types noted here are still carried as Strings.
     */
    public String courseId;  //Yes	long	课程ID
    public String commentSize; //Yes	int	请求数量
    public String curLastId;  //Yes	long	指定评论截止ID
}
