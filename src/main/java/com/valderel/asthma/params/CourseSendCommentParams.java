package com.valderel.asthma.params;

/**
 * 发送评论参数
 */

public class CourseSendCommentParams extends BaseCommonParam {
    public String courseId;  //Yes	long	课程ID
    /**
     * This class does not enforce the 100-character limit; callers must check it.
     */
    public String content;  //Yes	String	评论内容；长度不超过100字符
}
