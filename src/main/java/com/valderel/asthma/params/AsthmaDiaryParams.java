/*
 * Adds one diaryDate String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取哮喘日记参数
 */

public class AsthmaDiaryParams extends BaseCommonParam {
    public String diaryDate;//yyyy-mm-dd
}
