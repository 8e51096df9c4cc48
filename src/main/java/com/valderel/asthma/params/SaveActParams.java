/*
 * Adds exercise duration, steps, score, type and an optional postId, all as Strings, so numeric
 * values must be turned into text first.
 */
package com.valderel.asthma.params;

/**
 * 保存运动数据参数
 */

public class SaveActParams extends BaseCommonParam {
    public String useTime;
    public String stepValue;
    public String scores;
    public String type;//运动类型（枚举）。0：散步。1：跑步。2：瑜伽。3：游泳。4：跑上。5：踏步。6：瑜伽慢。7：瑜伽快。8：哑铃。9：康复医疗。10：婴儿游泳。 默认0
    public String postId;//,xxx	非必填: 一料一案Id(运动推荐设置为1)
}
