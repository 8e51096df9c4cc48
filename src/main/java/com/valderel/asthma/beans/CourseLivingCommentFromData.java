/*
 * Holds live course comments as a list, with the usual error code and message strings.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class CourseLivingCommentFromData {
    public List<CourseLivingCommentList> dataList;
    /**
     * 返回错误码
     */
    public String errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;
}
