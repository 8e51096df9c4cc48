/*
 * Extends CommentParams, so it carries the comment fields and the common ones, and adds a
 * yearMonth String.
 */
package com.valderel.asthma.params;

/**
 * 增加症状点评参数
 */

public class WHQParams extends CommentParams {
    public String yearMonth;
}
