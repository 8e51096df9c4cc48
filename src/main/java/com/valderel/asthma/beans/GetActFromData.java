/*
 * Holds a creation time, scores, step value and type, all as strings, plus an error code.
 */
package com.valderel.asthma.beans;

public class GetActFromData {
    /**
     * 创建时间
     */
    public String createdAt;
    /**
     * 错误代码
     */
    public String errorCode;
    /**
     * 分数
     */
    public String scores;
    /**
     * 步骤值
     */
    public String stepValue;
    /**
     * 类型
     */
    public String type;
}
